/*
 * Checks that, while GoetySummonScans.cataclysm is on, the summon-servant spell of an idle
 * AbstractDraugrNecromancer answers canUse without walking the level's entities. The spell is
 * unusable either way; only the walk count differs, 0 with the switch on and 1 with it off.
 */
package bons.furious.goety_summon_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import bons.furious.client_shake_gate.EntityWalkSkipTest.WalkedLevel;
import bons.furious.patch.goety_summon_coo49.GoetySummonScans;
import com.Polarice3.goety_cataclysm.common.entities.neutral.AbstractDraugrNecromancer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class DraugrSummonScanTest {
    @Test
    void idleNecromancerScanWalksNothing() {
        WalkedLevel level = new WalkedLevel();
        AbstractDraugrNecromancer necromancer = new AbstractDraugrNecromancer() {
            @Override
            public Level level() { return level; }
        };
        // An inner-class instance bound to this necromancer, so the spell sees the overridden
        // level.
        AbstractDraugrNecromancer.SummonServantSpell spell = necromancer.new SummonServantSpell();
        assertFalse(spell.canUse());
        assertEquals(0, level.walks);
        GoetySummonScans.cataclysm = false;
        try {
            assertFalse(spell.canUse());
            assertEquals(1, level.walks);
        } finally {
            GoetySummonScans.cataclysm = true;
        }
    }
}
