/*
 * Hooks the head of the checkCustomDeco handler that another mixin adds to map saved data. It
 * cancels that handler whenever EmptyMarkers reports that this map has nothing to refresh.
 */
package bons.furious.mixin.moonlight_c49;

import bons.furious.patch.moonlight_c49.EmptyMarkers;

import com.bawnorton.mixinsquared.TargetHandler;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MapItemSavedData.class, priority = 1500, remap = false)
public abstract class MoonlightEmptyMarkerMixin {

    @TargetHandler(
            mixin = "net.mehvahdjukaar.moonlight.core.mixins.MapDataMixin",
            name = "checkCustomDeco"
    )
    @Inject(method = "@MixinSquared:Handler", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private void bons$skipEmptyMarkerRefresh(
            BlockGetter level, int x, int z,
            CallbackInfo theirs,
            CallbackInfo ci
    ) {
        // Cancelling ci returns early from the handler itself; theirs is the handler's own
        // callback and is left untouched.
        if (EmptyMarkers.nothingToRefresh(this)) {
            ci.cancel();
        }
    }
}
