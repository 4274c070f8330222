/*
 * Gives read access to the contents list held inside a named holder set through a Mixin-generated
 * getter.
 */
package bons.furious.mixin.goetydelight_coo49;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.core.HolderSet$Named", remap = false)
public interface GdNamedContentsAccessor {
    @Accessor("contents")
    List<?> bons$goetydelightLogContents();
}
