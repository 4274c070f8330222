package bons.furious.mixin.subtleeffects_drain_c49;

import bons.furious.patch.subtleeffects_drain_c49.SeTickerFlag;

import einstein.subtle_effects.ticking.tickers.Ticker;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * The pending-removal count on each {@link Ticker}, consulted by the remove-queue drain. See
 * {@link SeTickerFlag}.
 */
@Mixin(value = Ticker.class, remap = false)
public abstract class TickerDrainCountMixin implements SeTickerFlag {

  /** Pending-removal count for this ticker; {@code 0} means none pending. */
  @Unique
  private int bons$seDrainC49Pending;

  /**
   * Each call adds one, so a ticker queued twice needs two successful takes before it reports
   * nothing pending.
   */
  @Override
  public void bons$seDrainC49Queue() {
    bons$seDrainC49Pending++;
  }

  @Override
  public boolean bons$seDrainC49Take() {
    // The count never drops below zero; a take with nothing pending returns false and changes
    // nothing.
    if (bons$seDrainC49Pending <= 0) {
      return false;
    }
    bons$seDrainC49Pending--;
    return true;
  }

  @Override
  public void bons$seDrainC49Clear() {
    bons$seDrainC49Pending = 0;
  }
}
