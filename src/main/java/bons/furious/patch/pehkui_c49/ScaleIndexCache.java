package bons.furious.patch.pehkui_c49;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import virtuoel.pehkui.api.ScaleData;

/**
 * Pehkui {@code pehkui_scale_cache_all_types}: serve every scale type's data from a
 * per-entity array, indexed by an index handed out to each scale type.
 */
public final class ScaleIndexCache {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Master switch.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.pehkuiScaleCacheAllTypes", "true"));

    /**
     * Shadow verification: compare the array slot against Pehkui's map.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.pehkuiScaleCacheAllTypes.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Indices start at 0, go up by one and are never handed out twice.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();
    private static volatile boolean announced;

    private ScaleIndexCache() {}

    /**
     * Hands out the next scale type index.
     */
    public static int nextIndex() {
        // getAndIncrement gives concurrent callers distinct indices.
        return NEXT.getAndIncrement();
    }

    /** Store a type's data, growing the array to cover every index handed out so far. */
    public static ScaleData[] store(ScaleData[] slots, int index, ScaleData data) {
        ScaleData[] a = slots;
        // A null array means the entity has no slots yet.
        if (a == null || index >= a.length) {
            // Grow to cover every index handed out so far, not just this one. For example, index 3
            // with NEXT at 7 gives length 7, slots 0 to 6.
            int n = Math.max(index + 1, NEXT.get());
            // Growing makes a new array, so callers must keep the returned array, not the one
            // passed in.
            a = a == null ? new ScaleData[n] : Arrays.copyOf(a, n);
        }
        a[index] = data;
        if (!announced) {
            announced = true;
            LOGGER.info(
                    "Bons and Furious: pehkui_scale_cache_all_types applies (Pehkui answers every scale type from a per-entity array){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        return a;
    }

    /** Shadow check against Pehkui's own map. */
    public static void shadow(ScaleData slot, Map<?, ?> scales, Object type) {
        SHADOW_CHECKS.incrementAndGet();
        Object fromMap = scales.get(type);
        // Identity comparison; a missing map entry (null) against a filled slot counts as a
        // mismatch.
        if (fromMap != slot) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            if (m <= 20L) {
                LOGGER.warn(
                        "Bons and Furious: pehkui_scale_cache_all_types shadow mismatch #{}: type {} slot {} map {}",
                        m, type, slot, fromMap);
            }
        }
    }
}
