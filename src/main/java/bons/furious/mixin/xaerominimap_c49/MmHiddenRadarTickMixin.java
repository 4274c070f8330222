/*
 * Sends the radar session update made in MinimapProcessor.onClientTick through RadarPacing.tick
 * with mode 0. It hands over the update's arguments and the wrapped call, so RadarPacing decides
 * whether and how the original runs.
 */
package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.RadarPacing;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import xaero.common.minimap.MinimapProcessor;
import xaero.hud.minimap.radar.RadarSession;

/**
 * Routes the radar session update through {@link RadarPacing} in mode 0; see
 * {@link MmRadarDeferTickMixin} for mode 1.
 */
@Mixin(value = MinimapProcessor.class, remap = false)
public abstract class MmHiddenRadarTickMixin {
    /**
     * MmRadarDeferTickMixin wraps this same update call with mode 1. When both apply, MixinExtras
     * chains the wrappers, so one receives the other as its original.
     */
    @WrapOperation(method = "onClientTick()V", at = @At(value = "INVOKE", target = "Lxaero/hud/minimap/radar/RadarSession;update(Lnet/minecraft/client/multiplayer/ClientLevel;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/player/Player;)V"), require = 1, allow = 1)
    private void bons$xaerominimapC49HiddenTick(
            final RadarSession session,
            final ClientLevel world, final Entity renderEntity, final Player player,
            final Operation<Void> original
    ) {
        RadarPacing.tick(0, session, world, renderEntity, player, original);
    }
}
