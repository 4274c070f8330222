/*
 * Hands the two static Player-keyed maps of the PU class to ToeMaps.track once that class has been
 * initialized.
 */
package bons.furious.mixin.stale_player_maps_toe;

import bons.furious.patch.stale_player_maps_toe.ToeMaps;

import java.util.Map;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.deltajay.tonsofenchants.util.PU", remap = false)
public abstract class ToeExcavatorMapMixin {

    @Shadow @Final private static Map<Player, Boolean> excavatorMap;
    @Shadow @Final private static Map<Player, Boolean> orechainMap;

    /**
     * Injecting at RETURN of the static initializer means both final fields have already been
     * assigned, so track sees the maps the initializer set rather than fields that are still
     * unset.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void bons$toeTrack(CallbackInfo ci) {
        ToeMaps.track(excavatorMap, orechainMap);
    }
}
