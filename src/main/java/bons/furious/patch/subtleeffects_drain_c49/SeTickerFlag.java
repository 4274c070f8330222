package bons.furious.patch.subtleeffects_drain_c49;

/**
 * Per-ticker flags the drain uses to remove a whole batch of queued tickers in one pass.
 */
public interface SeTickerFlag {

    /** Marks this ticker as queued for removal in the current pass. */
    void bons$seDrainC49Queue();

    /** Whether this ticker is marked for removal in the current pass. */
    boolean bons$seDrainC49Take();

    /** Clears the removal mark. */
    void bons$seDrainC49Clear();
}
