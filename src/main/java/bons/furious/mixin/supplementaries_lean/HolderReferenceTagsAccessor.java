/*
 * Lets callers cast a holder reference to this interface and read its tags field without
 * reflection.
 */
package bons.furious.mixin.supplementaries_lean;

import java.util.Set;

import net.minecraft.core.Holder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads {@code Holder.Reference}'s {@code tags} field directly. */
@Mixin(value = Holder.Reference.class, remap = false)
public interface HolderReferenceTagsAccessor {

  /**
   * Typed Set<?>, so callers need not name the element type.
   */
  @Accessor(value = "tags", remap = false)
  Set<?> bons$suppTagSet();
}
