/*
 * Lets DisplayTickPlan replace block-state lookups and skip geyser ticks inside Subtle Effects'
 * animateTick handler on ClientLevel. With DisplayTickPlan.SHADOW set, each shortcut is still
 * checked against the real call and counted in SHADOW_CHECKS. Any difference is reported through
 * shadowMismatch, and the game uses the real result.
 */
package bons.furious.mixin.subtleeffects_c49;

import bons.furious.patch.subtleeffects_c49.DisplayTickPlan;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ClientLevel.class, priority = 1500, remap = false)
public abstract class SubtleDisplayTickPlanMixin {

    @TargetHandler(mixin = "einstein.subtle_effects.mixin.client.ClientLevelMixin", name = "animateTick")
    @WrapOperation(method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ClientLevel;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"),
            require = 0, expect = 0, allow = 1)
    private BlockState bons$seSampledState(ClientLevel level, BlockPos pos, Operation<BlockState> original) {
        BlockState kept = DisplayTickPlan.reuse(level, pos);
        // A null from reuse means no state is remembered, so the level is queried as usual.
        if (kept == null) {
            return original.call(level, pos);
        }
        if (DisplayTickPlan.SHADOW) {
            BlockState fresh = original.call(level, pos);
            DisplayTickPlan.SHADOW_CHECKS.incrementAndGet();
            // Block states are shared canonical instances, so a reference comparison is enough to
            // spot a stale remembered entry.
            if (fresh != kept) {
                DisplayTickPlan.shadowMismatch("remembered " + kept + " but the level holds " + fresh + " at " + pos);
            }
            // Returning the fresh state keeps shadow mode's behaviour identical to running without
            // the plan.
            return fresh;
        }
        return kept;
    }

    @TargetHandler(mixin = "einstein.subtle_effects.mixin.client.ClientLevelMixin", name = "animateTick")
    @WrapOperation(method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE",
                    target = "Leinstein/subtle_effects/ticking/GeyserManager;tick(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)V"),
            require = 0, expect = 0, allow = 1)
    private void bons$seGeyserCheck(Level level, BlockState state, BlockPos pos, Operation<Void> original) {
        if (!DisplayTickPlan.noGeyser(level, pos)) {
            original.call(level, state, pos);
            return;
        }
        if (DisplayTickPlan.SHADOW) {
            // Runs the tick that the plan would skip and compares the geyserRecords count before
            // and after; any change means skipping would have lost a record. For example, 3
            // records before and 4 after is reported.
            int before = DisplayTickPlan.geyserRecords();
            original.call(level, state, pos);
            DisplayTickPlan.SHADOW_CHECKS.incrementAndGet();
            if (DisplayTickPlan.geyserRecords() != before) {
                DisplayTickPlan.shadowMismatch("a skipped geyser check changed the geyser records at " + pos);
            }
        }
    }
}
