package bons.furious.mixin.w2w2_coo49;

import bons.furious.patch.w2w2_coo49.W2w2Saves;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import xaero.common.minimap.waypoints.WaypointWorld;
import xaero.common.settings.ModSettings;

/**
 * Coalesces the Xaero waypoint save that w2w2's {@code XaeronCompatibility.addWaypoint} performs,
 * handing it to {@link W2w2Saves}.
 */
@Mixin(targets = "fr.shoqapik.w2w2.XaeronCompatibility", remap = false)
public abstract class XaeronSaveMixin {

    /**
     * Defers the save when {@link W2w2Saves#defer} accepts it; otherwise the original save runs.
     */
    @WrapOperation(method = "addWaypoint(Lnet/minecraft/core/BlockPos;Ljava/lang/String;)V",
            at = @At(value = "INVOKE", target = "Lxaero/common/settings/ModSettings;saveWaypoints(Lxaero/common/minimap/waypoints/WaypointWorld;)V"),
            require = 1, allow = 1)
    private static void bons$w2w2SaveCoalesce(ModSettings settings, WaypointWorld world, Operation<Void> original) {
        // A true result means W2w2Saves has taken the original operation, so the save is not run
        // here. A false result saves at once. The injector requires exactly one matching
        // saveWaypoints call in addWaypoint.
        if (W2w2Saves.defer(settings, world, original)) return;
        original.call(settings, world);
    }
}
