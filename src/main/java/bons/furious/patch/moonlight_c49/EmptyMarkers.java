package bons.furious.patch.moonlight_c49;

import net.mehvahdjukaar.moonlight.api.map.ExpandedMapData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Moonlight's per-column map marker refresh be skipped for maps without custom markers.
 */
public final class EmptyMarkers {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.moonlightEmptyMarkerRefreshSkip", "true"));

    private EmptyMarkers() {}

    /**
     * Whether the refresh may be skipped: the fix is enabled and the map holds no custom
     * markers. Anything else refreshes normally.
     */
    public static boolean nothingToRefresh(Object mapData) {
        // enabled is tested first, so with the fix off mapData is never cast. Otherwise it must
        // implement ExpandedMapData.
        if (enabled && ((ExpandedMapData) mapData).ml$getCustomMarkers().isEmpty()) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: moonlight_empty_marker_refresh_skip applies (maps without custom markers skip Moonlight's per-column marker refresh)");
            }
            // Returning true means the refresh is skipped. A map with any custom marker returns
            // false and refreshes.
            return true;
        }
        return false;
    }

    private static volatile boolean announced;

}
