/*
 * Empties a map handed over by track each time the client logs into or out of a world, and keeps a
 * running count of the entries removed. track stores the map and registers two lowest-priority
 * event-bus listeners the first time it runs. Both listeners call clear, which does nothing while
 * disabled, before any map is tracked, or when the map is empty.
 */
package bons.furious.patch.ironsspellbooks_coo49;

import java.util.Map;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clears Iron's Spellbooks' per-player synced spell data when the client leaves or joins
 * a world, so it is not carried across sessions.
 *
 * Direct toggle: -Dbons_and_furious.ironsSpellbooksSyncedDataSessionClear=false
 */
public final class IronsSyncedData {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static final String KEY = "irons_spellbooks_synced_data_session_clear";

    /**
     * Only the value false, in any letter case, turns this off; a missing property leaves it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.ironsSpellbooksSyncedDataSessionClear", "true"));

    /**
     * A later track call swaps in the new map, while the listeners from the first call stay in
     * place.
     */
    static volatile Map<?, ?> map;
    public static long cleared;

    private IronsSyncedData() {
    }

    /**
     * Remembers the map to clear and registers the session listeners once.
     */
    public static void track(Map<?, ?> playerSyncedDataLookup) {
        map = playerSyncedDataLookup;
        register();
    }

    private static volatile boolean registered;

    private static synchronized void register() {
        if (registered) return;
        // Set before trying, so a failed registration is never retried on later track calls.
        registered = true;
        try {
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    ClientPlayerNetworkEvent.LoggingOut.class, IronsSyncedData::onLoggingOut);
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    ClientPlayerNetworkEvent.LoggingIn.class, IronsSyncedData::onLoggingIn);
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: {} could not register its listeners ({}); Iron's synced player data stays as the mod keeps it", KEY, t.toString());
        }
    }

    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        clear();
    }

    static void clear() {
        Map<?, ?> m = map;
        if (!enabled || m == null || m.isEmpty()) return;
        // A running total across sessions: two entries cleared at logout and three at the next
        // login give 5.
        cleared += m.size();
        m.clear();
        // Logs only on the first clear that actually removes entries.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Iron's synced player spell data is emptied when you leave or join a world)", KEY);
        }
    }

    private static volatile boolean announced;
}
