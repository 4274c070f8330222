/*
 * Registers the altar class's two static per-player maps, one holding each player's active altar
 * position and one holding per-player message timestamps, with SkyarenaAltarMaps as soon as the
 * class's static initializer finishes.
 */
package bons.furious.mixin.skyarena_coo49;

import bons.furious.patch.skyarena_coo49.SkyarenaAltarMaps;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the altar's static per-player maps to {@link SkyarenaAltarMaps} once the class is
 * initialized.
 */
@Mixin(targets = "net.jrdemiurge.skyarena.block.entity.AltarBlockEntity", remap = false)
public abstract class AltarPlayerMapsMixin {

    @Shadow @Final private static Map<Player, BlockPos> activeAltarBlocks;
    @Shadow @Final private static Map<Player, Long> playerMessageTimestamps;

    /**
     * Injecting at the return of the static initializer means both final fields already hold their
     * assigned maps when track receives them; require = 1 makes mixin application fail if no such
     * point exists.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"), require = 1)
    private static void bons$skyarenaCoo49TrackMaps(CallbackInfo ci) {
        SkyarenaAltarMaps.track(activeAltarBlocks, playerMessageTimestamps);
    }
}
