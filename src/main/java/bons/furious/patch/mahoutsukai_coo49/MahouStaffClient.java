package bons.furious.patch.mahoutsukai_coo49;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the staff's {@code CommonProxy.speedUp()} in Mahou Tsukai's player tick to the server and
 * to the local player's own tick on the client.
 *
 * <p>On unless the system property {@code bons_and_furious.mahoutsukaiStaffLocalPlayer} is "false".
 */
public final class MahouStaffClient {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mahoutsukaiStaffLocalPlayer", "true"));

    private static volatile boolean announced;

    private MahouStaffClient() {
    }

    /** False for a client-side tick of a player other than the local one, else true. */
    public static boolean speedUp(PlayerTickEvent.Post event) {
        if (!enabled) return true;
        Player player = event.getEntity();
        Level level = player == null ? null : player.level();
        // Minecraft is touched only past this line, so only on the client.
        if (level == null || !level.isClientSide()) return true;
        if (player == Minecraft.getInstance().player) return true;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: mahoutsukai_staff_local_player applies "
                    + "(Mahou Tsukai's staff speed-up runs for your own player only on the client)");
        }
        return false;
    }
}
