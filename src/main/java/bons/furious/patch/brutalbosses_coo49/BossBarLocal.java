package bons.furious.patch.brutalbosses_coo49;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps Brutal Bosses' boss-bar player tick for the local player only: ticks of
 * any other player are skipped while the switch is on.
 */
public final class BossBarLocal {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Unset, or any value other than "false" in any case, leaves the switch on. Volatile so a
     * change made on another thread is seen at the next tick.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.brutalbossesBossBarLocalPlayer", "true"));

    public static final AtomicLong SKIPPED = new AtomicLong();
    private static volatile boolean announced;

    private BossBarLocal() {
    }

    /**
     * @return true when Brutal Bosses' handler for this player must not run.
     */
    public static boolean skip(PlayerTickEvent.Post event) {
        if (!enabled) return false;
        // Reference comparison: only the client's own player instance passes, so its tick still
        // runs.
        if (event.getEntity() == Minecraft.getInstance().player) return false;

        SKIPPED.incrementAndGet();
        // The message is logged on the first skipped tick only; the count keeps rising.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: brutalbosses_boss_bar_local_player applies "
                    + "(boss bars are kept by your own sight only; off by default)");
        }
        return true;
    }
}
