package bons.furious.zeta_lean;

import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.zeta_lean.StructureFunctions;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.violetmoon.zeta.util.handler.StructureBlockReplacementHandler;

class StructureFunctionsTest {
    @Test
    void replacementsSeeEveryAddedFunction() {
        BlockState stone = new Block().defaultBlockState(), moss = new Block().defaultBlockState();
        BlockState sand = new Block().defaultBlockState(), gravel = new Block().defaultBlockState();
        StructureBlockReplacementHandler.addReplacement((level, pos, state) -> state == stone ? moss : null);
        assertSame(moss, StructureBlockReplacementHandler.getResultingBlockState(null, BlockPos.ZERO, stone));
        StructureBlockReplacementHandler.addReplacement((level, pos, state) -> state == sand ? gravel : null);
        assertSame(gravel, StructureBlockReplacementHandler.getResultingBlockState(null, BlockPos.ZERO, sand));
        StructureFunctions.enabled = false;
        try {
            assertSame(moss, StructureBlockReplacementHandler.getResultingBlockState(null, BlockPos.ZERO, stone));
        } finally {
            StructureFunctions.enabled = true;
        }
    }
}
