package bons.furious.patch.terracurio_coo49;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Terra Curio's {@code livingChangeTarget} walks every player of the mob's level each time a mob
 * changes target, looking at the players other than the new target. In a level that holds no
 * player but the new target ("solo") that walk finds nobody, so the handler ends before it.
 *
 * <p>On unless the system property {@code bons_and_furious.terracurioAggroSoloGate} is "false".
 */
public final class TerraAggroGate {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.terracurioAggroSoloGate", "true"));

    private static volatile boolean announced;

    private TerraAggroGate() {
    }

    /** True when the level holds no player but the event's new target, so the walk cannot matter. */
    public static boolean skip(LivingChangeTargetEvent event) {
        if (!enabled) return false;
        LivingEntity mob = event.getEntity();
        Level level = mob == null ? null : mob.level();
        if (level == null) return false;
        List<? extends Player> players = level.players();
        if (!players.isEmpty() && (players.size() != 1 || players.get(0) != event.getNewAboutToBeSetTarget())) {
            return false;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: terracurio_aggro_solo_gate applies (Terra Curio's target-change "
                    + "handler skips its player walk when no other player is in the level)");
        }
        return true;
    }
}
