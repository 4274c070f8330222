// Stand-in for Nether Exploration's CiergeOfTreacheryBlockEntity: only the members this project calls or its mixins name.
package net.jadenxgamer.netherexp.core.block.entity;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class CiergeOfTreacheryBlockEntity {
    private static final Holder<MobEffect> BETRAYED = new Holder.Direct<>(new MobEffect(false) {});

    public static void updateBossBarPlayers(CiergeOfTreacheryBlockEntity candle, List<?> players, Level level) {
        for (Object o : players) {
            if (o instanceof ServerPlayer player) player.addEffect(new MobEffectInstance(BETRAYED, 200, 0));
        }
    }
}
