/*
 * Checks how often the Eureka and MindToMatter curios call refresh under the CcbRefresh switches.
 * tickEureka runs 20 game ticks; on each one it sets every wearer's tickCount and calls curioTick,
 * recording "id@tickCount" for each refresh. With perWearer on, each wearer is refreshed once, at
 * the tick given by floorMod(-id, 20). With it off, the refreshes follow every 20th call shared
 * across all wearers. necklaceRefreshes makes ten curioTick calls for one wearer in a given level.
 */
package bons.furious.castercuriosbonus_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.castercuriosbonus_coo49.CcbRefresh;
import com.rinko1231.ccb.item.charm.Eureka;
import com.rinko1231.ccb.item.necklace.MindToMatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.SlotContext;

class CuriosRefreshTest {
    static LivingEntity wearerIn(Level level) {
        return new LivingEntity() {
            @Override
            public Level level() { return level; }
        };
    }

    /** Ticks every wearer once per game tick for 20 ticks; returns who was refreshed at which tickCount. */
    static List<String> tickEureka(LivingEntity... wearers) {
        List<String> refreshed = new ArrayList<>();
        Eureka charm = new Eureka() {
            @Override
            protected void refresh(LivingEntity wearer) { refreshed.add(wearer.getId() + "@" + wearer.tickCount); }
        };
        for (int t = 0; t < 20; t++) {
            for (LivingEntity w : wearers) {
                // Each wearer's tickCount is set to the current game tick before its curioTick.
                w.tickCount = t;
                charm.curioTick(new SlotContext("charm", w, 0), null);
            }
        }
        return refreshed;
    }

    @Test
    void eachEurekaWearerIsRefreshedOnItsOwnTick() {
        LivingEntity a = wearerIn(null), b = wearerIn(null);
        // The expected tick for each wearer: for example, an id of 7 gives floorMod(-7, 20) = 13,
        // and 13 + 7 = 20.
        int ta = Math.floorMod(-a.getId(), 20), tb = Math.floorMod(-b.getId(), 20);
        List<String> refreshed = tickEureka(a, b);
        assertEquals(2, refreshed.size());
        assertEquals(Set.of(a.getId() + "@" + ta, b.getId() + "@" + tb), Set.copyOf(refreshed));
        CcbRefresh.perWearer = false;
        try {
            // With a and b alternating, there are 40 calls; b makes call 2t + 2, so calls 20 and
            // 40 fall to b at ticks 9 and 19.
            assertEquals(List.of(b.getId() + "@9", b.getId() + "@19"), tickEureka(a, b), "every 20th call");
        } finally {
            CcbRefresh.perWearer = true;
        }
    }

    static int necklaceRefreshes(Level level) {
        LivingEntity wearer = wearerIn(level);
        int[] refreshes = {0};
        MindToMatter necklace = new MindToMatter() {
            @Override
            protected void refresh(LivingEntity w) { refreshes[0]++; }
        };
        for (int i = 0; i < 10; i++) necklace.curioTick(new SlotContext("necklace", wearer, 0), null);
        return refreshes[0];
    }

    @Test
    void necklaceFindsNoWearerOnTheClient() {
        ClientLevel client = new ClientLevel() {};
        // The level is marked client-side so that serverOnly applies.
        client.isClientSide = true;
        // perWearer is off, so necklace refreshes follow the call count.
        CcbRefresh.perWearer = false;
        try {
            assertEquals(0, necklaceRefreshes(client));
            // In a server level, ten calls give one refresh.
            assertEquals(1, necklaceRefreshes(new ServerLevel()));
            CcbRefresh.serverOnly = false;
            // With serverOnly off, the client level also gets one refresh.
            assertEquals(1, necklaceRefreshes(client));
        } finally {
            CcbRefresh.perWearer = true;
            CcbRefresh.serverOnly = true;
        }
    }
}
