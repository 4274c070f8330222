package bons.furious.patch.rpl_c49;

import org.apache.logging.log4j.LogManager;

/**
 * rpl_idle_skip: Ritchie's Projectile Library's chunk manager skips its tick while it has
 * nothing queued, tracked or loaded.
 */
public final class RplIdleSkip {

    /** On unless -Dbons_and_furious.rplIdleSkip=false. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.rplIdleSkip", "true"));

    /** Number of idle ticks that were skipped. */
    public static long skipped;

    private static volatile boolean announced;

    private RplIdleSkip() {}

    /** Counts a skipped tick and announces the switch once. */
    public static void skipped() {
        skipped++;
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: rpl_idle_skip applies (the projectile chunk manager skips its tick while idle)");
        }
    }
}
