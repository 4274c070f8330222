package bons.furious.patch.vanilla_lookup_loops;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * The gate and shadow counters for {@code vanilla_rl_string_memo}, which lets each resource id
 * build its text once.
 *
 * <p>Gated by {@code bons_and_furious.rlStringMemo} (default on);
 * {@code ...rlStringMemo.shadow} compares a kept string against a freshly built one and warns
 * (capped at 20) on a difference.</p>
 */
public final class RlStrings {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Default on; {@code -Dbons_and_furious.rlStringMemo=false} falls back to the rebuild. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.rlStringMemo", "true"));

    /**
     * Read once at class load.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.rlStringMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private RlStrings() {}

    /** Called for every built string; announces on first use and returns the string. */
    public static String first(String text) {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_rl_string_memo applies (each resource id builds its text once){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        // Returned unchanged, so a caller can wrap the build in this call.
        return text;
    }

    /** Shadow mode: check a kept string against a fresh build and warn on any difference. */
    public static void shadow(String kept, String fresh) {
        SHADOW_CHECKS.incrementAndGet();
        // kept must not be null, since equals is called on it. Only the logging stops after 20
        // mismatches; counting goes on.
        if (!kept.equals(fresh)) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: vanilla_rl_string_memo shadow mismatch #{}: kept '{}', built '{}'",
                        m, kept, fresh);
            }
        }
    }
}
