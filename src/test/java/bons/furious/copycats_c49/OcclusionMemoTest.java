package bons.furious.copycats_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.copycats_c49.OcclusionMemo;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class OcclusionMemoTest {
    int asked;
    final Holder<Block> copycatBase = new Holder<>() {
        @Override
        public boolean is(ResourceLocation location) { asked++; return true; }
    };
    final BlockState state = new BlockState(new Block()) {
        @Override
        public Holder<Block> getBlockHolder() { return copycatBase; }
    };

    @Test
    void aStateAsksItsHolderOnce() {
        assertTrue(state.canOcclude());
        assertTrue(state.canOcclude());
        assertEquals(1, asked);

        OcclusionMemo.enabled = false;
        try {
            assertTrue(state.canOcclude());
        } finally {
            OcclusionMemo.enabled = true;
        }
        assertEquals(2, asked);
    }
}
