package bons.furious.netherexp_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.netherexp_coo49.NetherExpFixes;
import java.util.List;
import net.jadenxgamer.netherexp.core.block.entity.CiergeOfTreacheryBlockEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.Test;

class CandleRefreshTest {
    static final class Betrayed extends ServerPlayer {
        int adds;

        @Override
        public boolean addEffect(MobEffectInstance effect) {
            adds++;
            return super.addEffect(effect);
        }
    }

    @Test
    void aFreshEffectIsNotAddedAgain() {
        Betrayed player = new Betrayed();
        List<ServerPlayer> players = List.of(player);
        CiergeOfTreacheryBlockEntity.updateBossBarPlayers(null, players, null);
        CiergeOfTreacheryBlockEntity.updateBossBarPlayers(null, players, null);
        assertEquals(1, player.adds);
        NetherExpFixes.candleRefresh = false;
        try {
            CiergeOfTreacheryBlockEntity.updateBossBarPlayers(null, players, null);
        } finally {
            NetherExpFixes.candleRefresh = true;
        }
        assertEquals(2, player.adds);
    }
}
