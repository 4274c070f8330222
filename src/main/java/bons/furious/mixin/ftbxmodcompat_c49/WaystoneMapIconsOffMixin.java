/*
 * Lets WaystoneMapIconsOff suppress waystone entries for a map icon event. At the head of the
 * static mapWidgets handler, a true result from skip() makes the handler return at once, so that
 * event gets no waystone icons from it; otherwise the handler runs as usual.
 */
package bons.furious.mixin.ftbxmodcompat_c49;

import bons.furious.patch.ftbxmodcompat_c49.WaystoneMapIconsOff;

import dev.ftb.mods.ftbchunks.api.client.event.MapIconEvent;
import dev.ftb.mods.ftbxmodcompat.ftbchunks.waystones.WaystonesCommon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WaystonesCommon.class, remap = false)
public abstract class WaystoneMapIconsOffMixin {
    @Inject(method = "mapWidgets(Ldev/ftb/mods/ftbchunks/api/client/event/MapIconEvent;)V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$ftbxmodcompatC49NoWaystoneIcons(MapIconEvent event, CallbackInfo ci) {
        if (WaystoneMapIconsOff.skip()) {
            ci.cancel();
        }
    }
}
