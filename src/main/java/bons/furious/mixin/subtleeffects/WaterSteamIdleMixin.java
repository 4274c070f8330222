/*
 * Targets, via MixinSquared, the animateTick handler that Subtle Effects' WaterFluidMixin merges
 * into WaterFluid, applying at priority 1500 after it.
 */
package bons.furious.mixin.subtleeffects;

import bons.furious.patch.subtleeffects.IdleFluids;

import com.bawnorton.mixinsquared.TargetHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.WaterFluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels SE's water `animateTick` handler at its head when IdleFluids
 * says to skip water.
 */
@Mixin(value = WaterFluid.class, priority = 1500, remap = false)
public abstract class WaterSteamIdleMixin {

    /**
     * Injecting at HEAD cancels before any of the handler runs; require and expect of 0 let this
     * apply nothing, without an error, when the handler is not found.
     */
    @TargetHandler(
        mixin = "einstein.subtle_effects.mixin.client.fluid.WaterFluidMixin",
        name = "animateTick")
    @Inject(method = "@MixinSquared:Handler", at = @At("HEAD"),
        cancellable = true, require = 0, expect = 0)
    private void bons$seWaterSteamIdle(
        Level level, BlockPos pos, FluidState state, RandomSource random,
        CallbackInfo theirs, CallbackInfo ci) {
        // skipWater takes no arguments, so the choice never depends on this block's level,
        // position or fluid state.
        if (IdleFluids.skipWater()) {
            ci.cancel();
        }
    }
}
