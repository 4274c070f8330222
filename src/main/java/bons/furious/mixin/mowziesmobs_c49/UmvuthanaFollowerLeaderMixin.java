/*
 * Keeps a per-instance copy of the leader each umvuthana follower last looked up. When
 * LeaderCache.umvuthanaEnabled is on and LeaderCache.keeps accepts that copy against the
 * follower's leader UUID, getLeader returns the copy without running its own search.
 */
package bons.furious.mixin.mowziesmobs_c49;

import bons.furious.patch.mowziesmobs_c49.LeaderCache;

import com.bobmowzie.mowziesmobs.server.entity.umvuthana.EntityUmvuthanaFollower;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = EntityUmvuthanaFollower.class, remap = false)
public abstract class UmvuthanaFollowerLeaderMixin {

    /**
     * Set only from the original getLeader result, so it may be null.
     */
    @Unique
    private LivingEntity bons$knownLeader;

    @WrapMethod(
            method = "getLeader()Lnet/minecraft/world/entity/LivingEntity;",
            remap = false
    )
    private LivingEntity bons$leader(Operation<LivingEntity> original) {
        if (LeaderCache.umvuthanaEnabled) {
            LivingEntity known = bons$knownLeader;
            if (LeaderCache.keeps((LivingEntity) (Object) this,
                    ((EntityUmvuthanaFollower) (Object) this).getLeaderUUID(), known)) {
                LeaderCache.announceUmvuthana();
                return known;
            }
        }
        // Every miss recomputes the leader and replaces the stored copy, so the next call is
        // checked against fresh data.
        LivingEntity found = original.call();
        bons$knownLeader = found;
        return found;
    }
}
