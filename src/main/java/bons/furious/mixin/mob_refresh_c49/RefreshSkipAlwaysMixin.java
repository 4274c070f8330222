package bons.furious.mixin.mob_refresh_c49;

import bons.furious.patch.mob_refresh_c49.RefreshSkip;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.event.entity.EntityEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * In {@code refreshDimensions}, skips posting {@link EntityEvent.Size} when
 * {@link RefreshSkip#alwaysSkip} says so, and then also skips the following
 * {@code reapplyPosition} call. The two handlers share one flag.
 */
@Mixin(value = Entity.class, priority = 1050, remap = false)
public abstract class RefreshSkipAlwaysMixin {

    /**
     * Returns an unposted size event instead of firing one when the refresh may
     * be skipped, and records that in the shared flag.
     */
    @WrapOperation(
            method = "refreshDimensions()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/neoforged/neoforge/event/EventHooks;getEntitySizeForge"
                        + "(Lnet/minecraft/world/entity/Entity;"
                        + "Lnet/minecraft/world/entity/Pose;"
                        + "Lnet/minecraft/world/entity/EntityDimensions;"
                        + "Lnet/minecraft/world/entity/EntityDimensions;)"
                        + "Lnet/neoforged/neoforge/event/entity/EntityEvent$Size;"),
            require = 1, allow = 1)
    private EntityEvent.Size bons$alwaysSizeEvent(
            Entity entity, Pose pose, EntityDimensions old, EntityDimensions now,
            Operation<EntityEvent.Size> original,
            @Share("bons$mob_refresh_c49Always") LocalBooleanRef kept) {
        // The shared flag starts false on every refreshDimensions call and is set only here, so
        // reapplyPosition is skipped only on this path.
        if (RefreshSkip.alwaysSkip(entity, old, now)) {
            kept.set(true);
            return RefreshSkip.unposted(entity, pose, old, now);
        }
        // Not skipped: the size event is posted as before and the flag stays false.
        return original.call(entity, pose, old, now);
    }

    /**
     * Re-applies the position only when the size event was not skipped.
     */
    @WrapOperation(
            method = "refreshDimensions()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;reapplyPosition()V"),
            require = 1, allow = 1)
    private void bons$alwaysReapply(
            Entity entity,
            Operation<Void> original,
            @Share("bons$mob_refresh_c49Always") LocalBooleanRef kept) {
        // This relies on the size-event call running earlier in the same refreshDimensions call.
        // Both handlers must keep the same @Share name, or this flag never sees the skip.
        if (!kept.get()) {
            original.call(entity);
        }
    }
}
