/*
 * Injects into ChestBlockEntityTicker.positionedTick just before its first
 * ChestBlock.isChestBlockedAt call, captures the double-chest flag and the other chest position
 * from its locals, and passes them with the ticker's level, position and two animation counters to
 * DryChests.skip; a true answer cancels the rest of that tick.
 */
package bons.furious.mixin.subtleeffects;

import bons.furious.patch.subtleeffects.DryChests;

import com.llamalad7.mixinextras.sugar.Local;

import einstein.subtle_effects.ticking.tickers.BlockPosTicker;
import einstein.subtle_effects.ticking.tickers.ChestBlockEntityTicker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets DryChests cancel the chest ticker's positioned tick before the
 * first chest-blocked check.
 */
@Mixin(value = ChestBlockEntityTicker.class, remap = false)
public abstract class ChestTickerDryGuardMixin extends BlockPosTicker {

    @Shadow private int ticksSinceLastAnimation;
    @Shadow private int animationTicks;

    /**
     * Exists only so the class compiles against BlockPosTicker, which also gives access to the
     * inherited level and pos fields.
     */
    private ChestTickerDryGuardMixin(Level level, BlockPos pos) { super(level, pos); }

    @Inject(method = "positionedTick",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/block/ChestBlock;isChestBlockedAt(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/core/BlockPos;)Z",
            ordinal = 0),
        cancellable = true)
    private void bons$seDryChest(
        CallbackInfo ci,
        @Local(ordinal = 0) boolean isDouble,
        @Local(ordinal = 0) BlockPos other) {
        if (DryChests.skip(this.level, this.pos, isDouble, other,
            this.animationTicks, this.ticksSinceLastAnimation)) {
            ci.cancel();
        }
    }
}
