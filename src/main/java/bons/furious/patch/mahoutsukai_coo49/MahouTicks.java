package bons.furious.patch.mahoutsukai_coo49;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Chooses the entity Mahou Tsukai's Borrowed Authority and Ripper ticks run on. A null answer ends
 * the tick at once.
 *
 * <p>On unless the system property {@code bons_and_furious.mahoutsukaiAuthorityServerOnly} is
 * "false"; when off every tick runs on its own entity.
 */
public final class MahouTicks {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.mahoutsukaiAuthorityServerOnly", "true"));

    private static volatile boolean announced;

    private MahouTicks() {
    }

    /** The Borrowed Authority tick runs on the server only: null for a client-side entity. */
    public static LivingEntity authority(LivingEntity living) {
        if (!enabled || living == null) return living;
        Level level = living.level();
        // A null level is not treated as client side, so the tick goes ahead.
        if (level == null || !level.isClientSide()) return living;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: mahoutsukai_authority_server_only applies "
                    + "(Mahou Tsukai's Borrowed Authority ticks on the server only)");
        }
        return null;
    }

    /** No rule for the Ripper tick can be read here, so it always runs on its own entity. */
    public static LivingEntity ripper(LivingEntity living) {
        return living;
    }
}
