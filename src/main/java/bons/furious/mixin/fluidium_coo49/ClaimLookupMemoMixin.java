/*
 * Routes the first IChecker.isClaimed call inside ClaimManager.isClaimed(Level, BlockPos) through
 * ClaimMemo.claimed, which receives the checker, level and position together with the unwrapped
 * call, so ClaimMemo decides when the real lookup runs.
 */
package bons.furious.mixin.fluidium_coo49;

import bons.furious.patch.fluidium_coo49.ClaimMemo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import me.kall.fluidium.common.integration.IChecker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * perf(fluidium): routes the first IChecker.isClaimed lookup in ClaimManager.isClaimed through
 * {@link ClaimMemo}, whose entries are invalidated when the claim region changes (FtbClaimEpochMixin).
 */
@Mixin(targets = "me.kall.fluidium.common.integration.ClaimManager", remap = false)
public abstract class ClaimLookupMemoMixin {

	/**
	 * With ordinal 0 plus require = 1 and allow = 1, exactly one call site must match, or mixin
	 * application fails.
	 */
	@WrapOperation(
			method = "isClaimed(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Z",
			at = @At(value = "INVOKE",
					target = "Lme/kall/fluidium/common/integration/IChecker;isClaimed(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)Z",
					ordinal = 0),
			require = 1, allow = 1)
	private static boolean bons$fluidiumClaimMemo(IChecker checker, Level level, BlockPos pos, Operation<Boolean> original) {
		// Passing original lets ClaimMemo invoke the stock IChecker lookup itself.
		return ClaimMemo.claimed(checker, level, pos, original);
	}

}
