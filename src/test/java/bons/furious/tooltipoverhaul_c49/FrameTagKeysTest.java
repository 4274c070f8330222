/*
 * Checks that a frame's tag keys are built once and then reused across match scores while
 * FrameTagKeys.enabled is set, and rebuilt on every score once it is cleared. The flag is a shared
 * static, so the test restores it in a finally block.
 */
package bons.furious.tooltipoverhaul_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.tooltipoverhaul_c49.FrameTagKeys;
import dev.xylonity.tooltipoverhaul.client.frame.CustomFrameData;
import java.util.List;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class FrameTagKeysTest {
    /**
     * Counts each getTagKeys call, so the test can tell a fresh build of the key list from a
     * reuse.
     */
    static final class CountingFrame extends CustomFrameData {
        int built;

        CountingFrame(List<String> tags) { super(tags); }

        @Override
        public List<TagKey<Item>> getTagKeys() { built++; return super.getTagKeys(); }
    }

    @Test
    void secondScoreKeepsTheTagKeys() {
        CountingFrame frame = new CountingFrame(List.of("c:ingots", "c:gems"));
        assertEquals(2, frame.matchScore(ItemStack.EMPTY));
        assertEquals(2, frame.matchScore(ItemStack.EMPTY));
        // Two scores with one build means the second score reused the keys.
        assertEquals(1, frame.built);
        FrameTagKeys.enabled = false;
        try {
            frame.matchScore(ItemStack.EMPTY);
            frame.matchScore(ItemStack.EMPTY);
            // With the flag off, each of the two further scores builds again, taking the count
            // from 1 to 3.
            assertEquals(3, frame.built);
        } finally {
            FrameTagKeys.enabled = true;
        }
    }
}
