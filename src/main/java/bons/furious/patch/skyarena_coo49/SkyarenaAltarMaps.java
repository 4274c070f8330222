package bons.furious.patch.skyarena_coo49;

import bons.furious.patch.stale_player_maps.StalePlayerKeys;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands Sky Arena's {@code AltarBlockEntity} player maps
 * ({@code activeAltarBlocks} and {@code playerMessageTimestamps}) to the
 * shared stale-player-map layer, gated by {@link #enabled}.
 */
public final class SkyarenaAltarMaps {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** The key both maps are tracked under. */
    public static final String KEY = "stale_player_map_purge_skyarena";

    /** The switch - on unless the property says {@code false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.stalePlayerMapPurgeSkyarena", "true"));

    /** Number of maps handed to the shared layer so far. */
    public static volatile int tracked;

    private SkyarenaAltarMaps() {
    }

    /**
     * Registers both maps of one altar with the shared layer. A failure is
     * logged and leaves the maps as the mod keeps them.
     */
    public static void track(Map<?, ?> activeAltarBlocks, Map<?, ?> playerMessageTimestamps) {
        try {
            // The gate is passed as a lambda, so later reads see the current value of enabled, not
            // its value at registration.
            StalePlayerKeys.track(KEY, "Sky Arena AltarBlockEntity.activeAltarBlocks",
                    activeAltarBlocks, StalePlayerKeys.Kind.ID, StalePlayerKeys.Side.SERVER,
                    null, () -> enabled);
            // Counted per map, right after that map registers. If the second registration fails,
            // the count still includes the first map.
            tracked++;
            StalePlayerKeys.track(KEY, "Sky Arena AltarBlockEntity.playerMessageTimestamps",
                    playerMessageTimestamps, StalePlayerKeys.Kind.ID, StalePlayerKeys.Side.SERVER,
                    null, () -> enabled);
            tracked++;
        } catch (Throwable t) {
            // Throwable is caught so errors as well as exceptions from the shared layer leave the
            // altar running with its own maps.
            LOGGER.warn("Bons and Furious: {} cannot reach the shared player-map layer ({}); Sky Arena's "
                    + "altar player maps stay as the mod keeps them", KEY, t.toString());
        }
    }
}
