/*
 * Caches the leader that each elokosa follower last resolved through getLeader. While
 * LeaderCache.elokosaEnabled is set, the cached entity is returned whenever LeaderCache.keeps
 * accepts it for this follower and its current leader UUID.
 */
package bons.furious.mixin.mowziesmobs_c49;

import bons.furious.patch.mowziesmobs_c49.LeaderCache;

import com.bobmowzie.mowziesmobs.server.entity.elokosa.EntityElokosaFollower;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = EntityElokosaFollower.class, remap = false)
public abstract class ElokosaFollowerLeaderMixin {

    /**
     * Result of the last real getLeader call on this instance, null included.
     */
    @Unique
    private LivingEntity bons$knownLeader;

    @WrapMethod(
            method = "getLeader()Lnet/minecraft/world/entity/LivingEntity;",
            remap = false
    )
    private LivingEntity bons$leader(Operation<LivingEntity> original) {
        if (LeaderCache.elokosaEnabled) {
            LivingEntity known = bons$knownLeader;
            if (LeaderCache.keeps((LivingEntity) (Object) this,
                    ((EntityElokosaFollower) (Object) this).getLeaderUUID(), known)) {
                LeaderCache.announceElokosa();
                return known;
            }
        }
        // A disabled cache or a rejected entry falls through to the real lookup, and its result
        // overwrites the cache.
        LivingEntity found = original.call();
        bons$knownLeader = found;
        return found;
    }
}
