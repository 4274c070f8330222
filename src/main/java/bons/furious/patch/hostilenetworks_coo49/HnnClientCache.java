package bons.furious.patch.hostilenetworks_coo49;

import java.util.Map;

import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;

/**
 * Lookup and tick helpers for Hostile Neural Networks' client display
 * entity cache, which holds one map of display entities per level.
 * Switched off with system property
 * {@code bons_and_furious.hostilenetworksClientEntityCacheLean} set to
 * {@code false}.
 */
public final class HnnClientCache {

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.hostilenetworksClientEntityCacheLean", "true"));

    private HnnClientCache() {}

    /** Whether the first hit has been logged. */
    private static volatile boolean announced;

    /** The cached display entity of the level and display, or null. */
    public static Entity hit(Map<?, ? extends Map<?, ? extends Entity>> cache, Object display, Object level) {
        // The outer map is keyed by level, the inner one by display. A level with no map yet is a
        // miss. cache must not be null.
        Map<?, ? extends Entity> inner = cache.get(level);
        if (inner == null) {
            return null;
        }
        Entity e = inner.get(display);
        // A volatile check without a lock, so racing first hits may log twice.
        if (e != null && !announced) {
            announce();
        }
        return e;
    }

    /** Advances the tick count of every cached entity. */
    public static void tick(Map<?, ? extends Map<?, ? extends Entity>> cache) {
        // An empty cache returns without creating an iterator.
        if (cache.isEmpty()) {
            return;
        }
        for (Map<?, ? extends Entity> inner : cache.values()) {
            for (Entity e : inner.values()) {
                e.tickCount++;
            }
        }
    }

    private static void announce() {
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
            "Bons and Furious: hostilenetworks_client_entity_cache_lean applies"
                + " (data model display entities are looked up without a new lambda per draw)");
    }
}
