package bons.furious.patch.xaeroworldmap_c49;

import bons.pure.config.PureConfig;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;

import xaero.map.gui.GuiMap;

/**
 * Backs two patches that do less World Map texture work while the map screen is not open:
 *
 * xaeroworldmap_upload_headroom replaces the per-frame upload allowance with a configured floor
 * (in microseconds) outside the map screen.
 *
 * xaeroworldmap_upload_pass_interval lets the upload pass run at most once per configured
 * interval (in milliseconds) outside the map screen.
 */
public final class MapFramePacing {

    /** Switch for xaeroworldmap_upload_headroom. */
    public static volatile boolean headroomEnabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.xaeroworldmapUploadHeadroom", "true"));
    /** Switch for xaeroworldmap_upload_pass_interval. */
    public static volatile boolean intervalEnabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.xaeroworldmapUploadPassInterval", "true"));

    /** Upload allowance outside the map screen, in ns; configured in microseconds (default 1000). */
    private static final class Headroom {
        /**
         * The configured value is in microseconds, so the default 1000 gives 1_000 × 1000 =
         * 1_000_000 ns.
         */
        static final long FLOOR_NS = 1_000L * PureConfig.intValue("xaeroworldmap_upload_headroom", 1000, 100, 3000);
    }

    /** Minimum time between upload passes outside the map screen, in ns; configured in ms (default 4). */
    private static final class Interval {
        /**
         * The default 4 ms gives 4 × 1_000_000 = 4_000_000 ns.
         */
        static final long NS = 1_000_000L * PureConfig.intValue("xaeroworldmap_upload_pass_interval", 4, 1, 1000);
    }

    /** Long.MIN_VALUE until the first pass, which always runs. */
    private static long lastPassStart = Long.MIN_VALUE;

    private static volatile boolean headroomAnnounced;
    private static volatile boolean intervalAnnounced;

    /** Passes skipped this session. */
    public static long skippedPasses;

    private MapFramePacing() {}

    /** Outside the map screen the upload allowance becomes the configured floor. */
    public static long uploadFloor(long original) {
        // While the map screen is open, World Map keeps its own allowance.
        if (!headroomEnabled || mapScreenOpen()) return original;
        if (!headroomAnnounced) announce(true);
        return Headroom.FLOOR_NS;
    }

    /**
     * Gate for the pauseUploading value of the upload pass. Outside the map screen a pass that
     * would start less than one interval after the previous one is paused by returning 1.
     */
    public static int passGate(int pauseUploading) {
        // A pass that is already paused is returned unchanged and does not restart the interval.
        if (pauseUploading != 0 || !intervalEnabled) return pauseUploading;
        long now = System.nanoTime();
        // The first pass must be caught by the sentinel test. Otherwise now - Long.MIN_VALUE wraps
        // to a negative number for a positive now, the >= test fails, and the pass would be
        // skipped. Passes with the map open also restamp the time.
        if (mapScreenOpen() || lastPassStart == Long.MIN_VALUE || now - lastPassStart >= Interval.NS) {
            lastPassStart = now;
            return pauseUploading;
        }
        if (!intervalAnnounced) announce(false);
        skippedPasses++;
        // A skipped pass leaves lastPassStart alone, so the next pass may run one interval after
        // the last pass that ran.
        return 1;
    }

    /** Whether the current screen is World Map's map screen. */
    static boolean mapScreenOpen() {
        Minecraft mc = Minecraft.getInstance();
        // Minecraft.getInstance() may be null early on, and that case counts as the map being
        // closed.
        return mc != null && mc.screen instanceof GuiMap;
    }

    private static synchronized void announce(boolean headroom) {
        String key;
        if (headroom) {
            if (headroomAnnounced) return;
            headroomAnnounced = true;
            // FLOOR_NS is turned back into microseconds for the message, e.g. 1_000_000 / 1_000 =
            // 1000.
            key = "xaeroworldmap_upload_headroom applies (World Map uploads at least " + Headroom.FLOOR_NS / 1_000 + " us / 4 of a frame outside the map screen, instead of 3 ms / 4)";
        } else {
            if (intervalAnnounced) return;
            intervalAnnounced = true;
            key = "xaeroworldmap_upload_pass_interval applies (World Map's upload pass runs at most every " + Interval.NS / 1_000_000 + " ms outside the map screen)";
        }
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: " + key);
    }
}
