/*
 * Fills a static map of player-variable rewrite targets, keyed by full mixin class name and kept
 * in insertion order.
 */
package bons.furious.patch.mcreator_pv_c49;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player-variable rewrite targets, keyed by mixin class name.
 */
public final class PvTargets {

    public record Target(String mixin, String modId, String pv) {
    }

    /** Package of the carrier mixins. */
    static final String PKG = "bons.furious.mixin.mcreator_pv_c49.";

    public static final Map<String, Target> BY_MIXIN = new LinkedHashMap<>();

    static {
        add("GoblinsTyrannyPvCarrier", "goblins_tyranny",
            "goblinstyranny/network/GoblinsTyrannyModVariables$PlayerVariables");
    }

    private PvTargets() {
    }

    /**
     * For example, this adds the key "bons.furious.mixin.mcreator_pv_c49.GoblinsTyrannyPvCarrier".
     * The pv argument is a slash-separated internal class name.
     */
    private static void add(String mixin, String modId, String pv) {
        String name = PKG + mixin;
        BY_MIXIN.put(name, new Target(name, modId, pv));
    }
}
