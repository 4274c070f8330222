/*
 * Replaces the whole Enderman inhibitor check with InhibitorScan.isInhibited, which receives the
 * entity and the original check as an Operation it may call.
 */
package bons.furious.mixin.mobgrindingutils_coo49;

import bons.furious.patch.mobgrindingutils_coo49.InhibitorScan;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import mob_grinding_utils.events.MGUEndermanInhibitEvent;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Routes Mob Grinding Utils' Enderman inhibitor check through
 * {@link InhibitorScan}.
 */
@Mixin(value = MGUEndermanInhibitEvent.class, remap = false)
public abstract class InhibitorScanMixin {

    /**
     * WrapMethod wraps the entire method body, so any code in the original check runs only if
     * InhibitorScan invokes the Operation.
     */
    @WrapMethod(method = "getIsInhibited(Lnet/minecraft/world/entity/LivingEntity;)Z")
    private boolean bons$mobgrindingutilsInhibitorScan(LivingEntity entity,
            Operation<Boolean> original) {
        return InhibitorScan.isInhibited(entity, original);
    }
}
