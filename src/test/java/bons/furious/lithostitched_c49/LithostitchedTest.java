/*
 * Tests two Lithostitched patches. SwapTable makes BlockSwapStructureProcessor answer from its
 * table, replacing stone with granite at the same position; with the patch off, the processor
 * returns the input info object itself. TemplateShuffle draws one float per entry in list order,
 * builds sort keys from the draws with a prioritized delegating element moved ahead, and sorts
 * ascending.
 */
package bons.furious.lithostitched_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.lithostitched_c49.SwapTable;
import bons.furious.patch.lithostitched_c49.TemplateShuffle;
import com.google.common.collect.ImmutableMap;
import dev.worldgen.lithostitched.impl.worldgen.processor.BlockSwapStructureProcessor;
import dev.worldgen.lithostitched.worldgen.poolelement.DelegatingPoolElement;
import dev.worldgen.lithostitched.worldgen.structure.LithostitchedTemplates;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import org.junit.jupiter.api.Test;

class LithostitchedTest {
    /**
     * Registers a block under the lithostitched_test namespace and returns its key, from which the
     * processor's table is built.
     */
    private static ResourceKey<Block> register(String name, Block block) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("lithostitched_test", name));
        Registry.register(BuiltInRegistries.BLOCK, key, block);
        return key;
    }

    @Test
    void blockSwapAnswersFromTheTable() {
        Block stone = new Block(), granite = new Block();
        // A one-entry table mapping stone's key to granite's key.
        var processor = new BlockSwapStructureProcessor(ImmutableMap.of(register("stone", stone), register("granite", granite)));
        StructureBlockInfo info = new StructureBlockInfo(new BlockPos(1, 2, 3), stone.defaultBlockState(), null);
        StructureBlockInfo swapped = processor.processBlock(new ServerLevel(), BlockPos.ZERO, BlockPos.ZERO, info, info, null);
        assertSame(granite, swapped.state().getBlock());
        // The swapped info keeps the original position; only the state changes.
        assertEquals(info.pos(), swapped.pos());
        SwapTable.enabled = false;
        try {
            // assertSame shows that the disabled processor hands back the very same object.
            assertSame(info, processor.processBlock(new ServerLevel(), BlockPos.ZERO, BlockPos.ZERO, info, info, null));
        } finally {
            SwapTable.enabled = true;
        }
    }

    @Test
    void shuffleDrawsOneFloatPerEntryInOrder() {
        // b is built with true, the element the key comment below treats as prioritized.
        StructurePoolElement a = new SinglePoolElement(), b = new DelegatingPoolElement(true), c = new SinglePoolElement();
        var templates = new LithostitchedTemplates(List.of(new LithostitchedTemplates.WeightedEntry(a, 1),
                new LithostitchedTemplates.WeightedEntry(b, 1), new LithostitchedTemplates.WeightedEntry(c, 1)));
        // Traced: a gets -0.9, b gets -0.1 - 2 = -2.1 and c gets -0.5, so ascending order is b, a,
        // c.
        RandomSource random = new RandomSource() {
            // After these three draws any further nextFloat call throws
            // ArrayIndexOutOfBoundsException. The patched shuffle must therefore take exactly
            // three, and the disabled shuffle, which reuses this source, must call nextFloat no
            // more.
            final float[] draws = {0.9F, 0.1F, 0.5F};
            int next;

            @Override
            public float nextFloat() { return draws[next++]; }
        };
        // Keys -0.9, -0.1 - 2 (prioritized) and -0.5, ascending.
        assertEquals(List.of(b, a, c), templates.shuffle(random));
        TemplateShuffle.enabled = false;
        try {
            // Unpatched, the same entries come back in list order: a, b, c.
            assertEquals(List.of(a, b, c), templates.shuffle(random));
        } finally {
            TemplateShuffle.enabled = true;
        }
    }
}
