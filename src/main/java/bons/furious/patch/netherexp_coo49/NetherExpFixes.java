package bons.furious.patch.netherexp_coo49;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

/**
 * Nether Exploration's Cierge of Treachery re-adds its effect to every boss-bar player on each
 * update. The re-add is skipped while the player's current instance is still fresh.
 */
public final class NetherExpFixes {

    public static volatile boolean candleRefresh = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.netherexpTreacherousCandleRefresh", "true"));

    private NetherExpFixes() {}

    /**
     * True when the player holds the given effect at the same or a higher amplifier with at least
     * half of the given duration left; a missing, weaker or older instance gives false.
     */
    public static boolean stillFresh(ServerPlayer player, MobEffectInstance given) {
        if (player == null || given == null) return false;
        MobEffectInstance have = player.getEffect(given.getEffect());
        return have != null
                && have.getAmplifier() >= given.getAmplifier()
                && 2L * have.getDuration() >= given.getDuration();
    }
}
