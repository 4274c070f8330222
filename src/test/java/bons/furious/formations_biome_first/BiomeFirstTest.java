/*
 * Checks that SimpleStructure and PiecedStructure test the biome at the start chunk before asking
 * their StructurePlacement for a height. The biome source answers ocean everywhere, and the
 * placement counts its findHeight calls and always answers 64. A context whose biome filter
 * accepts only plains must give no generation point and no height search. A context accepting
 * ocean gives a point at y 64 after exactly one search.
 */
package bons.furious.formations_biome_first;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.supermartijn642.formations.structure.PiecedStructure;
import com.supermartijn642.formations.structure.SimpleStructure;
import com.supermartijn642.formations.structure.StructurePlacement;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import org.junit.jupiter.api.Test;

class BiomeFirstTest {
    @Test
    void startWithoutAllowedBiomeSkipsTheHeightSearch() {
        // Two distinct empty holders; the context filters below tell them apart by identity with
        // ==.
        Holder<Biome> ocean = new Holder<>() {}, plains = new Holder<>() {};
        BiomeSource source = new BiomeSource() {
            @Override
            public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) { return ocean; }
        };
        // A one-element array lets the anonymous placement bump a counter that the test reads
        // afterwards.
        int[] searches = {0};
        StructurePlacement placement = new StructurePlacement() {
            @Override
            public Optional<Integer> findHeight(Structure.GenerationContext context, BoundingBox box) {
                searches[0]++;
                return Optional.of(64);
            }
        };
        NoiseBasedChunkGenerator generator = new NoiseBasedChunkGenerator(source);
        LevelHeightAccessor heights = new LevelHeightAccessor() {};
        // Both contexts share the generator, chunk and heights; only the biome predicate differs,
        // so any difference in outcome comes from the biome check.
        var noPlains = new Structure.GenerationContext(generator, new RandomState(), new ChunkPos(0, 0), heights, b -> b == plains);
        var oceanOk = new Structure.GenerationContext(generator, new RandomState(), new ChunkPos(0, 0), heights, b -> b == ocean);
        SimpleStructure simple = new SimpleStructure(new SinglePoolElement(), placement);
        PiecedStructure pieced = new PiecedStructure(new SinglePoolElement(), placement);
        // Every sampled biome is ocean, so a plains-only filter leaves both structure kinds with
        // no point.
        assertTrue(simple.findGenerationPoint(noPlains).isEmpty());
        assertTrue(pieced.findGenerationPoint(noPlains).isEmpty());
        // Still zero here, which shows that both rejections happened before findHeight could run.
        assertEquals(0, searches[0]);
        // With ocean allowed, the point's y is the 64 returned by findHeight, and the counter
        // moves from 0 to 1.
        assertEquals(64, simple.findGenerationPoint(oceanOk).orElseThrow().position().getY());
        assertEquals(1, searches[0]);
    }
}
