package bons.furious.patch.titanium_coo49;

import org.apache.logging.log4j.LogManager;

/**
 * titanium_progress_same_value: a progress bar write of the value it already holds is skipped.
 */
public final class TitaniumProgress {

    /** On unless -Dbons_and_furious.titaniumProgressSameValue=false. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.titaniumProgressSameValue", "true"));

    /** Number of equal writes that were skipped. */
    public static long skipped;

    private static volatile boolean announced;

    private TitaniumProgress() {}

    /** Counts a skipped write and announces the switch once. */
    public static void skipped() {
        skipped++;
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: titanium_progress_same_value applies (a Titanium progress bar skips writes of the value it already holds)");
        }
    }
}
