package bons.furious.patch.ribbits_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Re-use of the band a ribbit found, instead of a {@code getEntitiesOfClass} call on every
 * single check.
 *
 * <p>After a fresh scan the result is kept on the goal; up to {@code INTERVAL - 1}
 * following calls in the same level get it back, narrowed to the current search box. A
 * removed member drops the cached band and the scan runs again.
 */
public final class BandScan {

    /** JVM property {@code bons_and_furious.ribbitsBandScanInterval}; default on. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.ribbitsBandScanInterval", "true"));

    /** Goal calls per fresh scan: config {@code ribbits_band_scan_interval}, 1 to 200, default 10. */
    public static final int INTERVAL = PureConfig.intValue(
            "ribbits_band_scan_interval", 10, 1, 200);

    private BandScan() {}

    public static List<?> neighbours(BandScanHolder goal, Level level, Class<?> type, AABB box,
                                     Operation<List<?>> original) {
        // With INTERVAL 1 every call scans, as the original does.
        if (enabled && INTERVAL > 1) {
            List<?> held = goal.bons$band();
            // The band is reused only in the level it was found in. With INTERVAL 10, uses 0 to 8
            // give 9 reuses, and the tenth call scans again.
            if (held != null && goal.bons$bandLevel() == level
                    && goal.bons$bandUses() < INTERVAL - 1) {
                /* A removed member makes the cached band stale: scan again. */
                ArrayList<Object> narrowed = new ArrayList<>(held.size());
                boolean died = false;
                for (Object o : held) {
                    Entity entity = (Entity) o;
                    if (entity.isRemoved()) { died = true; break; }
                    // The result is narrowed by box only; entities that entered the area since the
                    // scan are not seen until the next fresh scan.
                    if (entity.getBoundingBox().intersects(box)) narrowed.add(entity);
                }
                if (!died) {
                    // The full held band is kept, not the narrowed one, so a later call with a
                    // different box can still narrow from it.
                    goal.bons$keepBand(held, level, goal.bons$bandUses() + 1);
                    return narrowed;
                }
            }
            List<?> found = original.call(level, type, box);
            // A fresh scan resets the use count to 0.
            goal.bons$keepBand(found, level, 0);
            if (!announced) announce();
            return found;
        }
        return original.call(level, type, box);
    }

    private static final Logger LOGGER =
            LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    /**
     * The second check inside the lock lets only one caller log.
     */
    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: ribbits_band_scan_interval: ribbits search for a band "
                        + "to join every {} goal calls", INTERVAL);
    }
}
