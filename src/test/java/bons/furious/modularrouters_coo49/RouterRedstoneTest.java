/*
 * Checks that calculateIncomingRedstonePower on a ModularRouterBlockEntity with empty extension
 * data returns 15 after a single getSignal read. Once any extension entry exists, the router's own
 * reading runs instead.
 */
package bons.furious.modularrouters_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import me.desht.modularrouters.block.tile.ModularRouterBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.IntTag;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class RouterRedstoneTest {
    @Test
    void aRouterWithoutExtensionDataStopsAtFullPower() {
        int[] reads = {0};
        Level world = new Level() {
            @Override
            public int getSignal(BlockPos pos, Direction side) { reads[0]++; return 15; }
        };
        ModularRouterBlockEntity router = new ModularRouterBlockEntity(null, BlockPos.ZERO, null) {{ level = world; }};
        assertEquals(15, router.calculateIncomingRedstonePower(BlockPos.ZERO));
        // One read only: the first side already gave 15, so no other side could raise the result.
        assertEquals(1, reads[0]);
        // with extension data the router's own reading runs, over all six sides
        router.getExtensionData().put("ExtruderDistnorth", IntTag.valueOf(0));
        assertEquals(15, router.calculateIncomingRedstonePower(BlockPos.ZERO));
        // The count is cumulative: the earlier 1 plus 6 gives 7.
        assertEquals(7, reads[0]);
    }
}
