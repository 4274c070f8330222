package bons.furious.patch.capability_callers;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switch and shadow checks for answering Goety's SEHelper.isAlly at once for
 * players without allies.
 */
public final class GoetyHandles {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Unset, or any value other than "false" in any case, leaves the switch on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.goetyCapabilityHandles", "true"));

    /** Runs the original ally check as well and logs where it disagrees. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.goetyCapabilityHandles.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    private static volatile boolean announcedAlly;

    private GoetyHandles() {
    }

    /**
     * Shadow pass body: counts the check, logs (up to 20 times) when the original
     * answer was true with both ally sets empty, and passes the answer through.
     */
    public static boolean shadowAlly(boolean asked) {
        SHADOW_CHECKS.incrementAndGet();
        // The fast answer is false, so only a true original answer counts as a disagreement.
        // Short-circuit: a false answer bumps no mismatch count. Logging stops after 20
        // mismatches.
        if (asked && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: goety_capability_handles shadow mismatch: "
                    + "isAlly answered true with both ally sets empty");
        }
        // The original answer is returned unchanged, so shadow mode keeps the result the original
        // check gave.
        return asked;
    }

    /** Logged once, when a mixin actually answers an ally question. */
    public static void announceAlly() {
        // Logged once per run, on the first answer the mixins give.
        if (!announcedAlly) {
            announcedAlly = true;
            LOGGER.info("Bons and Furious: goety_capability_handles: SEHelper.isAlly answers "
                    + "players without allies at once");
        }
    }
}
