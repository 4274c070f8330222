package bons.furious.patch.goety_summon_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The entity scan of the idle Draugr Necromancer's summon goal, whose count goes unused: the scan
 * still runs, but marked as unused through EntityPresenceLink so the entity walk can be skipped.
 */
public final class GoetySummonScans {

    static final String KEY = "goety_cataclysm_summon_goal_scan_after_check";

    public static volatile boolean cataclysm
            = flag("goetyCataclysmSummonGoalScanAfterCheck");

    public static long markedCataclysm;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private GoetySummonScans() {}

    private static boolean flag(String name) {
        // Any value but "false", in any case, leaves the switch on; an unset property counts as
        // on.
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    // the idle Necromancer's summon count; the scan runs marked as unused (see class doc).
    public static List idle(Level level, Class<?> searched, Object box, Object predicate,
                            Operation<List> original) {
        // Without a mark the scan runs plain and unmark is not called, since there is nothing to
        // clear.
        if (!EntityPresenceLink.markUnused(KEY, level, searched)) {
            return original.call(level, searched, box, predicate);
        }
        markedCataclysm++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {}: an idle Draugr Necromancer's summon check no longer"
                + " walks the entities around it for a count it cannot use", KEY);
        }
        try {
            return original.call(level, searched, box, predicate);
        } finally {
            EntityPresenceLink.unmark();
        }
    }
}
