/*
 * Covers two toggles. Under RangeCounters, BlockPos.betweenClosed walks a box by stepping counters
 * rather than dividing an index. Under RlStrings, a ResourceLocation returns the same String
 * object from repeated toString calls. Each check is repeated with its flag cleared to show the
 * difference.
 */
package bons.furious.vanilla_lookup_loops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.vanilla_lookup_loops.RangeCounters;
import bons.furious.patch.vanilla_lookup_loops.RlStrings;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class LookupLoopsTest {
    static List<BlockPos> box() {
        List<BlockPos> out = new ArrayList<>();
        // immutable() copies each position, since the iterator can hand back one mutable position
        // that it keeps changing.
        for (BlockPos pos : BlockPos.betweenClosed(1, 2, 3, 2, 4, 4)) out.add(pos.immutable());
        return out;
    }

    @Test
    void aBoxIsWalkedXFirstThenYThenZ() {
        List<BlockPos> expected = new ArrayList<>();
        // x varies fastest, then y, then z. The box from (1, 2, 3) to (2, 4, 4) holds 2 × 3 × 2 =
        // 12 positions.
        for (int z = 3; z <= 4; z++) for (int y = 2; y <= 4; y++) for (int x = 1; x <= 2; x++) expected.add(new BlockPos(x, y, z));
        int divided = BlockPos.dividedSteps;
        assertEquals(expected, box());
        assertEquals(divided, BlockPos.dividedSteps); // counters step, no index is divided
        RangeCounters.enabled = false;
        try {
            assertEquals(expected, box());
            // With counters off, each of the 12 positions costs one divided step.
            assertEquals(divided + 12, BlockPos.dividedSteps);
        } finally {
            RangeCounters.enabled = true;
        }
    }

    @Test
    void anIdKeepsItsText() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("test", "kept");
        // Getting the same instance twice means the text was kept, not rebuilt.
        assertSame(id.toString(), id.toString());
        RlStrings.enabled = false;
        try {
            ResourceLocation other = ResourceLocation.fromNamespaceAndPath("test", "built");
            // A fresh id means no text kept earlier can answer. With the flag off, each call
            // builds a new string.
            assertNotSame(other.toString(), other.toString());
        } finally {
            RlStrings.enabled = true;
        }
    }
}
