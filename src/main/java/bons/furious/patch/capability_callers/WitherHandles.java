package bons.furious.patch.capability_callers;

import com.alexander.witherreincarnated.capabilities.possessed.PossessedCapability;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets mobs whose possession state is idle skip Wither Reincarnated's
 * possession tick. The shadow pass logs ticks that changed an idle state.
 */
public final class WitherHandles {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Both properties must be unset or not "false"; setting either one to "false" turns the skip
     * off.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.witherreincarnatedPossessionHandles", "true"))
            && !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.witherreincarnatedPossessionHandles.idle", "true"));

    /**
     * On only for "true" in any case, and fixed once the class loads.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.witherreincarnatedPossessionHandles.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private WitherHandles() {
    }

    /** The skip test: true when every possession field is at its resting value. */
    public static boolean idle(PossessedCapability c) {
        // A negative possessionTime still counts as idle. The cooldown and possessedFor must be
        // exactly 0, and a true worldLoaded makes the state not idle, so the tick runs.
        boolean idle = c.possessionTime <= 0
                && !c.wasPossessed
                && c.possessionCooldown == 0
                && c.possessedFor == 0
                && c.possessedBy == null
                && c.possessedByUUID == null
                && !c.worldLoaded;
        // Logged on the first idle answer, whether or not the caller then skips.
        if (idle && !announced) {
            announced = true;
            LOGGER.info("Bons and Furious: witherreincarnated_possession_handles: mobs with an "
                    + "idle possession state skip Wither Reincarnated's possession tick");
        }
        return idle;
    }

    /** Shadow pass body, run only when SHADOW: watches an idle state change. */
    public static void shadow(PossessedCapability c) {
        SHADOW_CHECKS.incrementAndGet();
        // A state that is no longer idle after the tick is a mismatch. Calling idle here can also
        // trigger its one-time log. Only the first 20 mismatches are logged.
        if (!idle(c) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: witherreincarnated_possession_handles shadow mismatch: "
                    + "the possession tick changed an idle state ({} ticks possessed, cooldown {}, for {})",
                    c.possessionTime, c.possessionCooldown, c.possessedFor);
        }
    }
}
