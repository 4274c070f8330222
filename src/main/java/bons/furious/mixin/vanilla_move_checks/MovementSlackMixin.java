/*
 * Feeds five numeric literals in the server's player and vehicle move handlers through
 * MoveChecks.cap, so those speed limits and position tolerances become whatever cap returns for
 * each original value. A priority of 900 applies this mixin before mixins at the default priority
 * on the same class.
 */
package bons.furious.mixin.vanilla_move_checks;

import bons.furious.patch.vanilla_move_checks.MoveChecks;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Passes the speed caps and movement tolerances in {@code ServerGamePacketListenerImpl}'s
 * player and vehicle move handlers through {@link MoveChecks#cap}. Each literal is matched at
 * most once ({@code allow = 1}) and a missing literal is skipped ({@code require = 0}).
 */
@SuppressWarnings({"MixinAnnotationTarget", "MixinAnnotationInvalidTarget"})
@Mixin(value = ServerGamePacketListenerImpl.class, remap = false, priority = 900)
public abstract class MovementSlackMixin {

    // Matches the float literal 300.0 in handleMovePlayer, and more than one match breaks the
    // allow = 1 limit.
    @ModifyConstant(
        method = "handleMovePlayer(Lnet/minecraft/network/protocol/game/ServerboundMovePlayerPacket;)V",
        constant = @Constant(floatValue = 300.0f), require = 0, allow = 1)
    private float bons$elytraSpeedCap(float cap) {
        return MoveChecks.cap(cap);
    }

    // Float and double literals are matched separately, so this touches only the float 100.0 in
    // handleMovePlayer and not the double 100.0 in handleMoveVehicle.
    @ModifyConstant(
        method = "handleMovePlayer(Lnet/minecraft/network/protocol/game/ServerboundMovePlayerPacket;)V",
        constant = @Constant(floatValue = 100.0f), require = 0, allow = 1)
    private float bons$playerSpeedCap(float cap) {
        return MoveChecks.cap(cap);
    }

    // With no ordinal, every 0.0625 double in handleMovePlayer is a candidate, and allow = 1
    // accepts at most one match.
    @ModifyConstant(
        method = "handleMovePlayer(Lnet/minecraft/network/protocol/game/ServerboundMovePlayerPacket;)V",
        constant = @Constant(doubleValue = 0.0625D), require = 0, allow = 1)
    private double bons$playerTolerance(double tolerance) {
        return MoveChecks.cap(tolerance);
    }

    @ModifyConstant(
        method = "handleMoveVehicle(Lnet/minecraft/network/protocol/game/ServerboundMoveVehiclePacket;)V",
        constant = @Constant(doubleValue = 100.0D), require = 0, allow = 1)
    private double bons$vehicleSpeedCap(double cap) {
        return MoveChecks.cap(cap);
    }

    // Ordinal 1 selects the second 0.0625 double in handleMoveVehicle and leaves the first one as
    // it is.
    @ModifyConstant(
        method = "handleMoveVehicle(Lnet/minecraft/network/protocol/game/ServerboundMoveVehiclePacket;)V",
        constant = @Constant(doubleValue = 0.0625D, ordinal = 1), require = 0, allow = 1)
    private double bons$vehicleTolerance(double tolerance) {
        return MoveChecks.cap(tolerance);
    }
}
