package bons.furious.mixin.subtleeffects_drain_c49;

import bons.furious.patch.subtleeffects_drain_c49.TickerDrain;

import einstein.subtle_effects.ticking.tickers.Ticker;
import einstein.subtle_effects.ticking.tickers.TickerManager;

import java.util.List;
import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Hooks the second {@code forEach(Consumer)} in {@code TickerManager#tick()V}. When the drain is
 * enabled and {@code REMOVE_QUEUE} holds at least 32 tickers, {@link TickerDrain#drain} removes
 * them from {@code TICKERS} in one pass; if it succeeds the loop gets {@link TickerDrain#DONE}
 * instead of the original consumer, otherwise the original consumer runs as before.
 */
@Mixin(value = TickerManager.class, remap = false)
public abstract class TickerManagerDrainMixin {

  @Shadow
  @Final
  private static List<Ticker> TICKERS;

  @Shadow
  @Final
  private static List<Ticker> REMOVE_QUEUE;

  /**
   * The ordinal 1 selects the second forEach in tick(). With require and allow both 1, loading
   * fails unless exactly one call matches.
   */
  @ModifyArg(
      method = "tick()V",
      at = @At(
          value = "INVOKE",
          target = "Ljava/util/List;forEach(Ljava/util/function/Consumer;)V",
          ordinal = 1),
      require = 1,
      allow = 1)
  private static Consumer<? super Ticker> bons$seDrainC49Remove(Consumer<? super Ticker> action) {
    // Below 32 queued tickers, or while the drain is disabled, the original per-ticker removal
    // runs unchanged.
    if (TickerDrain.enabled && REMOVE_QUEUE.size() >= 32) {
      // DONE replaces the consumer only after a successful drain. On failure the original consumer
      // still processes the queue.
      return TickerDrain.drain(TICKERS, REMOVE_QUEUE) ? TickerDrain.DONE : action;
    }
    return action;
  }
}
