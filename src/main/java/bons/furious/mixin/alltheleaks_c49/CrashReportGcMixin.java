/*
 * Routes the explicit garbage collection that CommonEvents.generateReportForCrashReport triggers
 * through AtlLean.crashReportGc. The wrapper receives the original call as an Operation, so
 * AtlLean decides whether it runs, and the boolean it returns takes the place of runExplicitGc's
 * result in that method.
 */
package bons.furious.mixin.alltheleaks_c49;

import bons.furious.patch.alltheleaks_c49.AtlLean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "dev.uncandango.alltheleaks.events.CommonEvents", remap = false)
public abstract class CrashReportGcMixin {

    @WrapOperation(
            method = "generateReportForCrashReport()Ljava/lang/String;",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/uncandango/alltheleaks/feature/common/mods/minecraft/MemoryMonitor;runExplicitGc()Z"
            )
    )
    private static boolean bons$atlCrashGc(Operation<Boolean> original) {
        return AtlLean.crashReportGc(original);
    }
}
