/*
 * Checks that MinecraftServer.createLevels tags a biome source that is still on
 * DIMENSION_TYPE_UNDEFINED with the dimension type holder of its level stem. With
 * SourceRestamp.enabled false, the source is not tagged. start builds one overworld stem in a
 * MappedRegistry, a RegistryAccess that returns that registry for any key, and a server whose
 * start runs createLevels. It returns the stem's type together with whatever the source was tagged
 * with.
 */
package bons.furious.biolith_restamp_c49;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.biolith_restamp_c49.SourceRestamp;
import com.terraformersmc.biolith.impl.biome.InterfaceBiomeSource;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import org.junit.jupiter.api.Test;

class SourceRestampTest {
    /** A biome source as Biolith's mixin leaves it: still on the undefined dimension type. */
    static final class Source extends BiomeSource implements InterfaceBiomeSource {
        Holder<?> tagged;

        /**
         * The source always reports the undefined type, however often it is asked.
         */
        public ResourceKey<?> biolith$getDimensionType() { return InterfaceBiomeSource.DIMENSION_TYPE_UNDEFINED; }

        /**
         * Records the holder it is given; the field stays null if this is never called.
         */
        public void biolith$setDimensionType(Holder<?> type) { tagged = type; }

        public Object biolith$getBiomeEntries() { return null; }
    }

    /** The stem's type and what the source was tagged with. */
    private static Object[] start(boolean enabled) {
        Source source = new Source();
        // An overworld dimension type holder, keyed in the dimension_type registry, for the stem
        // to carry.
        Holder<DimensionType> type = new Holder.Reference<DimensionType>(ResourceKey.create(ResourceKey.createRegistryKey(
                ResourceLocation.withDefaultNamespace("dimension_type")), ResourceLocation.withDefaultNamespace("overworld")),
                new DimensionType(true)) {};
        MappedRegistry<LevelStem> stems = new MappedRegistry<>(Registries.LEVEL_STEM);
        stems.register(ResourceKey.create(Registries.LEVEL_STEM, ResourceLocation.withDefaultNamespace("overworld")),
                new LevelStem(type, new NoiseBasedChunkGenerator(source)));
        RegistryAccess access = new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return (Registry<E>) stems; }
        };
        var server = new MinecraftServer() {
            @Override
            public RegistryAccess registryAccess() { return access; }

            void start() { createLevels(null); }
        };
        SourceRestamp.enabled = enabled;
        try {
            server.start();
        } finally {
            // The flag is put back to true even if createLevels throws.
            SourceRestamp.enabled = true;
        }
        return new Object[] {type, source.tagged};
    }

    @Test
    void swappedSourceGetsItsStemsType() {
        Object[] r = start(true);
        // The source is tagged with the very holder instance the stem carries.
        assertSame(r[0], r[1]);
    }

    @Test
    void offLeavesTheSourceUndefined() {
        // With the switch off, the setter is never called, so the tag stays null.
        assertNull(start(false)[1]);
    }
}
