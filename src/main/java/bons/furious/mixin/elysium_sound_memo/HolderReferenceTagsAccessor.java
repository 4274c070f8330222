/*
 * Casting a Holder.Reference to this interface reads its tags field through a generated getter.
 */
package bons.furious.mixin.elysium_sound_memo;

import java.util.Set;

import net.minecraft.core.Holder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads {@code Holder.Reference}'s {@code tags} field directly. */
@Mixin(value = Holder.Reference.class, remap = false)
public interface HolderReferenceTagsAccessor {

    /**
     * Typed Set<?>, so callers see the set without its element type.
     */
    @Accessor(value = "tags", remap = false)
    Set<?> bons$elyTags();
}
