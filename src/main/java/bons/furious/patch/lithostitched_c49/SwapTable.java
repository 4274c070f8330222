package bons.furious.patch.lithostitched_c49;

import com.google.common.collect.ImmutableMap;

import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code lithostitched_block_swap_table}: Lithostitched's block swap map, keyed by resource
 * keys, resolved once into a block-to-block identity table.
 */
public final class SwapTable {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Gate, read live. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.lithostitchedBlockSwapTable", "true"));

    /** Shadow verification: compare Lithostitched's result with the table's, count disagreements. Off by default. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.lithostitchedBlockSwapTable.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Shared verdict that no table was built and Lithostitched's own lookup stays in use. */
    public static final SwapTable STOCK = new SwapTable(null);

    private static volatile boolean announced;

    private final Reference2ReferenceOpenHashMap<Block, Block> table;

    private SwapTable(Reference2ReferenceOpenHashMap<Block, Block> table) {
        this.table = table;
    }

    /** The swap target of {@code source}, or {@code null} when the block is not swapped. */
    public Block target(Block source) {
        return table.get(source);
    }

    /**
     * Whether a processor pass may build the table at all: only for a {@code WorldGenRegion}
     * or a {@code ServerLevel} reader.
     */
    public static boolean serverRegistries(LevelReader level) {
        return level instanceof WorldGenRegion
                || level instanceof ServerLevel;
    }

    /**
     * Resolves every mapped block through the block registry, declining (returning
     * {@link #STOCK}) for a map that is not immutable or a source key the registry does not
     * hand back as its own.
     */
    public static SwapTable build(Map<ResourceKey<Block>, ResourceKey<Block>> blockSwapMap) {
        if (!(blockSwapMap instanceof ImmutableMap<?, ?>)) return STOCK;
        Registry<Block> blocks = BuiltInRegistries.BLOCK;
        Reference2ReferenceOpenHashMap<Block, Block> t =
                new Reference2ReferenceOpenHashMap<>(Math.max(4, blockSwapMap.size()));
        for (var e : blockSwapMap.entrySet()) {
            ResourceKey<Block> sourceKey = e.getKey();
            // Unregistered sources are left out of the table.
            if (!blocks.containsKey(sourceKey)) continue;
            Optional<Holder.Reference<Block>> source = blocks.getHolder(sourceKey);
            if (source.isEmpty() || source.get().key() != sourceKey) return STOCK;
            // Unresolved targets are left out of the table.
            Optional<Holder.Reference<Block>> target = blocks.getHolder(e.getValue());
            if (target.isEmpty()) continue;
            t.put(source.get().value(), target.get().value());
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: lithostitched_block_swap_table applies"
                + " (Lithostitched's block swap processors use a block table){}",
                SHADOW ? " - shadow verification on" : "");
        }
        return new SwapTable(t);
    }

    /**
     * Shadow comparison of Lithostitched's own result against the table's. Block infos are
     * compared by pos, state and the identity of their nbt compound.
     */
    public static void shadow(Object stock, Object ours, String where) {
        SHADOW_CHECKS.incrementAndGet();
        if (!Objects.equals(describe(stock), describe(ours))) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: lithostitched_block_swap_table shadow mismatch #{} at {}:"
                    + " Lithostitched {} vs table {}", m, where, describe(stock), describe(ours));
            }
        }
    }

    private static String describe(Object info) {
        if (info instanceof StructureTemplate.StructureBlockInfo i) {
            return i.pos() + " " + i.state() + " " + System.identityHashCode(i.nbt());
        }
        return String.valueOf(info);
    }
}
