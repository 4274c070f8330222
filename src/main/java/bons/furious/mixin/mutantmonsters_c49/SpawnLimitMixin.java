/*
 * Replaces the level-wide getAllEntities iteration in the mutant spawning-prevention handler's
 * spawn check. The replacement is the iterable from SpawnLimitIndex.entities, which also receives
 * the entity being spawned.
 */
package bons.furious.mixin.mutantmonsters_c49;

import bons.furious.patch.mutantmonsters_c49.SpawnLimitIndex;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "fuzs.mutantmonsters.handler.SpawningPreventionHandler", remap = false)
public abstract class SpawnLimitMixin {

    @WrapOperation(
            method = "onEntitySpawn(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/server/level/ServerLevel;"
                    + "Lnet/minecraft/world/entity/MobSpawnType;)Lfuzs/puzzleslib/api/event/v1/core/EventResult;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;getAllEntities()Ljava/lang/Iterable;",
                    remap = false),
            require = 1, allow = 1, remap = false
    )
    private static Iterable<?> bons$typedEntities(ServerLevel level, Operation<Iterable<?>> original,
            @Local(argsOnly = true) Entity spawning) {
        // original gives SpawnLimitIndex the unwrapped getAllEntities call to use whenever it
        // chooses.
        return SpawnLimitIndex.entities(level, spawning, original);
    }
}
