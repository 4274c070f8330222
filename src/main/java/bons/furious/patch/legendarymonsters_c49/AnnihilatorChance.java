package bons.furious.patch.legendarymonsters_c49;

import net.minecraft.util.RandomSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The legendary_monsters_annihilator_proc_chance fix: the Annihilator Leggings shockwave fires on
 * 25% of hits.
 */
public final class AnnihilatorChance {
    public static final String KEY = "legendary_monsters_annihilator_proc_chance";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Flip off with the system property. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.legendaryMonstersAnnihilatorProcChance", "true"));

    private static volatile boolean announced;

    private AnnihilatorChance() {}

    /**
     * Maps the raw draw onto 0 for 25 of every 100 values and onto 1 otherwise; with the flag off
     * the raw draw is returned unchanged.
     */
    public static int draw(RandomSource random, int raw) {
        if (!enabled)
            return raw;

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (the Annihilator Leggings shockwave fires on 25% of hits, as its constant says)", KEY);
        }

        // % on a negative is negative; floorMod keeps the result in 0..99.
        return Math.floorMod(raw, 100) < 25 ? 0 : 1;
    }
}
