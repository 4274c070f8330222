package bons.furious.mixin.capability_callers;

import bons.furious.patch.capability_callers.GoetyHandles;

import com.Polarice3.Goety.common.capabilities.soulenergy.ISoulEnergy;
import com.Polarice3.Goety.utils.SEHelper;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Answers SEHelper.isAlly with false when the owner has neither allied entities nor allied
 * types, skipping the original check. In shadow mode the original still runs and its result
 * is passed on for comparison.
 */
@Mixin(value = SEHelper.class, remap = false)
public abstract class SEHelperHandlesMixin {

    @WrapMethod(method = "isAlly(Lnet/minecraft/world/entity/player/Player;Lnet/minecraft/world/entity/LivingEntity;)Z")
    private static boolean bons$noAllies(Player owner, LivingEntity target, Operation<Boolean> original) {
        // A null owner or target, or the switch turned off, always goes to the original check.
        if (GoetyHandles.enabled && owner != null && target != null) {
            ISoulEnergy se = SEHelper.getCapability(owner);
            // The capability is used without a null check. Both ally lists must be empty before
            // false is assumed.
            if (se.allyList().isEmpty() && se.allyTypeList().isEmpty()) {
                GoetyHandles.announceAlly();
                // In shadow mode the original still runs, and the value from shadowAlly is
                // returned instead of a fixed false.
                return GoetyHandles.SHADOW ? GoetyHandles.shadowAlly(original.call(owner, target)) : false;
            }
        }
        return original.call(owner, target);
    }
}
