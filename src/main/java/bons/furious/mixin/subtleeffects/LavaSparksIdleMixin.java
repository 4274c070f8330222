/*
 * Uses MixinSquared to target the animateTick handler that Subtle Effects' LavaFluidMixin merges
 * into LavaFluid, with priority 1500 so it applies after that mixin. One injection cancels the
 * handler at its first int constant 1 when IdleFluids.skipLava returns true; the other replaces
 * the result of its first nextDouble() with IdleFluids.lavaDraw's value. require = 0 and expect =
 * 0 let either injection apply nothing, without an error, if the handler or its target is absent.
 */
package bons.furious.mixin.subtleeffects;

import bons.furious.patch.subtleeffects.IdleFluids;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.LavaFluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Two guards over SE's lava `animateTick` handler: an early cancel and a
 * rewrite of its first random draw.
 */
@Mixin(value = LavaFluid.class, priority = 1500, remap = false)
public abstract class LavaSparksIdleMixin {

    /** Cancels SE's handler when IdleFluids says to skip this lava block. */
    @TargetHandler(
        mixin = "einstein.subtle_effects.mixin.client.fluid.LavaFluidMixin",
        name = "animateTick")
    @Inject(method = "@MixinSquared:Handler",
        at = @At(value = "CONSTANT", args = "intValue=1", ordinal = 0),
        cancellable = true, require = 0, expect = 0)
    private void bons$seLavaCovered(
        Level level, BlockPos pos, FluidState state, RandomSource random,
        CallbackInfo theirs, CallbackInfo ci) {
        // The double cast treats this as the LavaFluid it is merged into; theirs is the handler's
        // own CallbackInfo and is not used.
        if (IdleFluids.skipLava((Fluid) (Object) this, level, pos)) {
            ci.cancel();
        }
    }

    /** Routes the handler's first nextDouble() through IdleFluids. */
    @TargetHandler(
        mixin = "einstein.subtle_effects.mixin.client.fluid.LavaFluidMixin",
        name = "animateTick")
    @ModifyExpressionValue(method = "@MixinSquared:Handler",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/util/RandomSource;nextDouble()D",
            ordinal = 0), require = 0, expect = 0)
    private double bons$seLavaShadowDraw(double value) {
        // Whatever lavaDraw returns is the value the handler uses in place of the random draw.
        return IdleFluids.lavaDraw(value);
    }
}
