/*
 * Checks HostileWildfire.steepDropBelow against a level in which blocks below y 60 are non-air and
 * blocks at or above y 60 are air, counting every block read. The expected values fit a probe that
 * reads from the wildfire's own y down to y - 7. The loop runs once with GhScans.probe on and once
 * with it off. The answers must match both times, and only the read count differs.
 */
package bons.furious.goetyhostility_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.goetyhostility_coo49.GhScans;
import com.ratrod.goetyhostility.common.entities.hostile.HostileWildfire;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class WildfireDropProbeTest {
    /**
     * Static, so the anonymous level can count reads and the test can reset the count between
     * probes.
     */
    static int reads;

    static HostileWildfire wildfireAt(int y) {
        Level level = new ServerLevel() {
            @Override
            public BlockState getBlockState(BlockPos pos) {
                reads++;
                // Below 60 the state holds no AIR block, which the probe treats as solid; from 60
                // up, it is air.
                return new BlockState(pos.getY() < 60 ? null : Blocks.AIR);
            }
        };
        return new HostileWildfire() {
            @Override
            public Level level() { return level; }

            @Override
            public BlockPos blockPosition() { return new BlockPos(3, y, 5); }
        };
    }

    @Test
    void dropProbeReadsEightBlocksDownAndStopsAtTheFirstSolidOne() {
        try {
            for (boolean on : new boolean[] {true, false}) {
                GhScans.probe = on;
                // From 67 the eight reads cover 67 down to 60, all air, so the drop is steep; from
                // 66 the eighth read is 59, which is solid.
                assertTrue(wildfireAt(67).steepDropBelow());
                assertFalse(wildfireAt(66).steepDropBelow());
                // Reset here so the count covers only the probe from 62.
                reads = 0;
                assertFalse(wildfireAt(62).steepDropBelow());
                // From 62 the blocks are 62, 61, 60 and 59: four reads when the probe stops at the
                // first solid block, and eight when it reads the full span.
                assertEquals(on ? 4 : 8, reads);
            }
        } finally {
            // Restores the default even if an assertion fails partway through the loop.
            GhScans.probe = true;
        }
    }
}
