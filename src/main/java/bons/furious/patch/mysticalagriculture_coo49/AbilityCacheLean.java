/*
 * Collects, from a map of keys to ability tables, each key whose table contains the given ability
 * name, and logs a notice on first use. The enabled flag is read once from a system property at
 * class load; only the value false, in any case, turns it off.
 */
package bons.furious.patch.mysticalagriculture_coo49;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;

/** {@code mysticalagriculture_ability_cache_lean}: gathers the keys of the cached augments that carry an ability with one loop instead of a stream. Flag: {@code bons_and_furious.mysticalagricultureAbilityCacheLean}. */
public final class AbilityCacheLean {
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.mysticalagricultureAbilityCacheLean", "true"));
    private static volatile boolean announced;

    private AbilityCacheLean() {
    }

    public static Set<String> abilities(Map<String, Map<String, Runnable>> cache, String ability) {
        if (!announced) {
            announce();
        }
        // A new set on each call. An empty cache or no matching table gives an empty set, and the
        // map's key order is not kept.
        Set<String> out = new HashSet<>();
        for (Map.Entry<String, Map<String, Runnable>> e : cache.entrySet()) {
            // Presence of the key is all that counts, so an ability mapped to a null Runnable
            // still selects its entry.
            if (e.getValue().containsKey(ability)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: mysticalagriculture_ability_cache_lean applies"
            + " (a player's cached augment abilities are gathered with one loop instead of a stream)");
    }
}
