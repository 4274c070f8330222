package bons.furious.patch.legendaryspellbooks_coo49;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The legendary_spellbooks_drift_local_player_only fix: on the client the Flameborn Drift sweep
 * runs for the local player only.
 */
public final class LsDriftClient {
    public static final String LOCAL_KEY = "legendary_spellbooks_drift_local_player_only";

    /** Flip off with the system property. */
    public static volatile boolean localEnabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.legendarySpellbooksDriftLocalPlayerOnly", "true"));

    /** Sweeps left out because they were for another player. */
    public static long leftOut;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static volatile boolean announced;

    private LsDriftClient() {}

    /** True when {@code player} is a client-side player other than the local one. */
    public static boolean otherPlayer(Player player) {
        if (!localEnabled || player == null || !player.level().isClientSide())
            return false;

        Minecraft mc = Minecraft.getInstance();
        if (mc == null || player == mc.player) {
            return false;
        }

        leftOut++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (the Flameborn Drift sweep runs for your own player only)",
                LOCAL_KEY);
        }
        return true;
    }
}
