package bons.furious.peyroscythe_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.peyroscythe_coo49.PeyroAuras;
import com.rinko1231.peyroscythe.spellentity.CrimsonMoon;
import com.rinko1231.peyroscythe.spellentity.holy.GoldenBellEntity;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class PeyroAurasTest {
    /** How often both auras, ticked once each in a level of that side, updated their tracked entities. */
    private static int tracked(boolean client) {
        Level level = new Level() {};
        level.isClientSide = client;
        int[] updates = {0};
        new CrimsonMoon(null, level) {
            @Override
            protected void updateTrackingEntities() { updates[0]++; }
        }.tick();
        new GoldenBellEntity(null, level) {
            @Override
            protected void updateTrackingEntities() { updates[0]++; }
        }.tick();
        return updates[0];
    }

    @Test
    void aurasTrackEntitiesOnTheServerOnly() {
        assertEquals(0, tracked(true));
        assertEquals(2, tracked(false));
        PeyroAuras.serverOnly = false;
        try {
            assertEquals(2, tracked(true));
        } finally {
            PeyroAuras.serverOnly = true;
        }
    }
}
