/*
 * Redirects three entity checks inside the Sophisticated Backpacks entity handler to SbEntityData
 * while SbEntityData.enabled is set, and leaves the handler's own checks in place otherwise. Two
 * wraps sit in the living-entity tick handler and one in removeBackpackUuid. Each asks
 * SbEntityData.flag for a named flag on the same entity the original call would have received.
 */
package bons.furious.mixin.sophisticatedbackpacks_coo49;

import bons.furious.patch.sophisticatedbackpacks_coo49.SbEntityData;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.p3pp3rf1y.sophisticatedbackpacks.common.EntityBackpackAdditionHandler", remap = false)
public abstract class SbLivingTickMixin {

    /**
     * require = 1 and allow = 1 make loading fail unless exactly one hasPendingBackpackAddition
     * call is matched, so a changed target method is reported at load instead of being left
     * silently unpatched.
     */
    @WrapOperation(method = "onLivingUpdate(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Post;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/p3pp3rf1y/sophisticatedbackpacks/common/EntityBackpackAdditionHandler;hasPendingBackpackAddition(Lnet/minecraft/world/entity/LivingEntity;)Z"),
            require = 1, allow = 1)
    private static boolean bons$sophisticatedbackpacksPendingCheck(LivingEntity entity, Operation<Boolean> original) {
        // The flag is read in place of the original call, so with the switch on the handler's own
        // query does not run here; with it off, behaviour is unchanged.
        return SbEntityData.enabled
                ? SbEntityData.flag(entity, "pendingBackpackAddition")
                : original.call(entity);
    }

    @WrapOperation(method = "onLivingUpdate(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Post;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/p3pp3rf1y/sophisticatedbackpacks/common/EntityBackpackAdditionHandler;hasSpawnedJukeboxUpgrade(Lnet/minecraft/world/entity/LivingEntity;)Z"),
            require = 1, allow = 1)
    private static boolean bons$sophisticatedbackpacksJukeboxCheck(LivingEntity entity, Operation<Boolean> original) {
        return SbEntityData.enabled
                ? SbEntityData.flag(entity, "spawnedWithJukeboxUpgrade")
                : original.call(entity);
    }

    @WrapOperation(method = "removeBackpackUuid(Lnet/minecraft/world/entity/monster/Monster;Lnet/minecraft/world/level/Level;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/p3pp3rf1y/sophisticatedbackpacks/common/EntityBackpackAdditionHandler;hasSpawnedBackpack(Lnet/minecraft/world/entity/LivingEntity;)Z"),
            require = 1, allow = 1)
    private static boolean bons$sophisticatedbackpacksSpawnedCheck(LivingEntity entity, Operation<Boolean> original) {
        return SbEntityData.enabled
                ? SbEntityData.flag(entity, "spawnedWithBackpack")
                : original.call(entity);
    }
}
