/*
 * Hooks two calls inside the CommonEvents server-stopped handler: the explicit garbage collection
 * goes to AtlLean.worldCloseGc, and Trackable.clearNullReferences goes to AtlLean.worldCloseClear.
 * Each receives the original call as an Operation, so AtlLean chooses whether and when to run it.
 */
package bons.furious.mixin.alltheleaks_c49;

import bons.furious.patch.alltheleaks_c49.AtlLean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "dev.uncandango.alltheleaks.events.CommonEvents", remap = false)
public abstract class WorldCloseGcMixin {

    @WrapOperation(
            method = "onClosedServer(Lnet/neoforged/neoforge/event/server/ServerStoppedEvent;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/uncandango/alltheleaks/feature/common/mods/minecraft/MemoryMonitor;runExplicitGc()Z"
            )
    )
    private static boolean bons$atlCloseGc(Operation<Boolean> original) {
        // The returned boolean replaces runExplicitGc's result inside onClosedServer.
        return AtlLean.worldCloseGc(original);
    }

    @WrapOperation(
            method = "onClosedServer(Lnet/neoforged/neoforge/event/server/ServerStoppedEvent;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/uncandango/alltheleaks/mixin/Trackable;clearNullReferences()V"
            )
    )
    private static void bons$atlCloseClear(Operation<Void> original) {
        // The cleanup of null references in Trackable happens only if worldCloseClear invokes
        // original.
        AtlLean.worldCloseClear(original);
    }
}
