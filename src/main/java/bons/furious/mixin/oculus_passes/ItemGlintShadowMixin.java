package bons.furious.mixin.oculus_passes;

import bons.furious.patch.oculus_passes.ShadowSkips;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ItemStack.class, priority = 1500, remap = false)
public abstract class ItemGlintShadowMixin {

    // Reports no foil while ShadowSkips says the glint is skipped on the render thread.
    @ModifyReturnValue(method = "hasFoil()Z", require = 0, at = @At("RETURN"))
    private boolean bons$shadowGlint(boolean foil) {
        // Can only turn foil off: a stack without foil stays false whatever ShadowSkips reports.
        return foil && !ShadowSkips.ITEM_GLINT.skipOnRenderThread();
    }
}
