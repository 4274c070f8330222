package bons.furious.patch.simplyswords_coo49;

/**
 * The switch for the {@code simplyswords_pity_loot_deque_keep} patch.
 */
public final class PityLootDeque {

    /** Whether the patch applies; on unless the property says {@code false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.simplyswordsPityLootDequeKeep", "true"));

    /**
     * Holds only the switch and is never instantiated.
     */
    private PityLootDeque() {
    }
}
