/*
 * Checks that StructureBlockReplacementHandler applies every registered function, including ones
 * added after earlier lookups, and that a lookup still completes when one of its functions
 * registers another function while it runs.
 */
package bons.furious.zeta_lean;

import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.zeta_lean.StructureFunctions;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.LevelAccessor;
import org.junit.jupiter.api.Test;
import org.violetmoon.zeta.util.handler.StructureBlockReplacementHandler;

class StructureFunctionsTest {
    /** Adds a function once, while a walk runs; hash 0 puts it at the front of the handler's HashSet. */
    static final class Adder implements StructureBlockReplacementHandler.StructureFunction {
        boolean added;

        @Override
        public BlockState apply(LevelAccessor level, BlockPos pos, BlockState state) {
            // The added function returns null for every state, so it changes no result; the added
            // flag limits each Adder to one addition.
            if (!added) StructureBlockReplacementHandler.addReplacement((l, p, s) -> null);
            added = true;
            return null;
        }

        @Override
        public int hashCode() { return 0; }
    }

    @Test
    void replacementsSeeEveryAddedFunction() {
        BlockState stone = new Block().defaultBlockState(), moss = new Block().defaultBlockState();
        BlockState sand = new Block().defaultBlockState(), gravel = new Block().defaultBlockState();
        StructureBlockReplacementHandler.addReplacement((level, pos, state) -> state == stone ? moss : null);
        assertSame(moss, StructureBlockReplacementHandler.getResultingBlockState(null, BlockPos.ZERO, stone));
        StructureBlockReplacementHandler.addReplacement((level, pos, state) -> state == sand ? gravel : null);
        // The second function, added after a lookup has already run, is still applied.
        assertSame(gravel, StructureBlockReplacementHandler.getResultingBlockState(null, BlockPos.ZERO, sand));
        // the walk runs over a copy: functions added while it runs do not break it (the set's own iterator throws)
        StructureBlockReplacementHandler.addReplacement(new Adder());
        StructureBlockReplacementHandler.addReplacement(new Adder());
        // No function maps gravel, so the state comes back unchanged, and the two Adders run
        // without an exception.
        assertSame(gravel, StructureBlockReplacementHandler.getResultingBlockState(null, BlockPos.ZERO, gravel));
        StructureFunctions.enabled = false;
        try {
            // With the change off, the earlier stone-to-moss function still applies.
            assertSame(moss, StructureBlockReplacementHandler.getResultingBlockState(null, BlockPos.ZERO, stone));
        } finally {
            StructureFunctions.enabled = true;
        }
    }
}
