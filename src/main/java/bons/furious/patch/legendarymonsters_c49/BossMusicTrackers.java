package bons.furious.patch.legendarymonsters_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The legendary_monsters_boss_music_trackers fix: boss music messages go to the players tracking
 * the boss instead of to every online player.
 */
public final class BossMusicTrackers {
    public static final String KEY = "legendary_monsters_boss_music_trackers";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Flip off with the system property. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.legendaryMonstersBossMusicTrackers", "true"));

    private static volatile boolean announced;

    private BossMusicTrackers() {}

    /** Sends {@code message} to the players tracking {@code boss}, or runs the original send. */
    public static void send(Entity boss, CustomPacketPayload message, Operation<Void> original) {
        if (!enabled || !(boss.level() instanceof ServerLevel)) {
            original.call(message);
            return;
        }

        PacketDistributor.sendToPlayersTrackingEntity(boss, message);

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Legendary Monsters' boss music messages go to the players who track the boss, not to every online player)", KEY);
        }
    }
}
