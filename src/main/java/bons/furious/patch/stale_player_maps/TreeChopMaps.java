package bons.furious.patch.stale_player_maps;

import java.util.Map;

/**
 * Glue layer between TreeChop and {@link StalePlayerKeys}: hands the tracker TreeChop's server-side
 * player-keyed map.
 */
public final class TreeChopMaps {
    /**
     * announce() strips the "stale_player_map_purge_" prefix, so "treechop" is the name that
     * appears in the log.
     */
    public static final String KEY = "stale_player_map_purge_treechop";

    /** Switched off with {@code -Dbons_and_furious.stalePlayerMapPurgeTreechop=false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.stalePlayerMapPurgeTreechop", "true"));

    private TreeChopMaps() {}

    /**
     * This is an ID map on SERVER with no inertRemote. It is swapped on server joins and purged on
     * server-side disconnects. Client events never touch it.
     */
    public static void track(Map<?, ?> lastChopTickByPlayers) {
        StalePlayerKeys.track(KEY, "TreeChop NoChopRecursion.lastChopTickByPlayers", lastChopTickByPlayers,
                StalePlayerKeys.Kind.ID, StalePlayerKeys.Side.SERVER, null, () -> enabled);
    }
}
