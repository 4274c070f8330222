package bons.furious.patch.embeddium_hidden_blocks;

import bons.furious.mixin.embeddium_hidden_blocks.BlockRendererOcclusionAccessor;
import bons.furious.mixin.embeddium_hidden_blocks.BlockRendererRegistryAccessor;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.SingleThreadedRandomSource;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.embeddedt.embeddium.api.BlockRendererRegistry;
import org.embeddedt.embeddium.api.render.chunk.BlockRenderContext;
import org.embeddedt.embeddium.impl.model.UnwrappableBakedModel;
import org.embeddedt.embeddium.impl.render.chunk.compile.pipeline.BlockOcclusionCache;
import org.embeddedt.embeddium.impl.render.chunk.compile.pipeline.BlockRenderCache;
import org.embeddedt.embeddium.impl.render.frapi.FRAPIModelUtils;
import org.embeddedt.embeddium.impl.world.WorldSlice;
import org.slf4j.Logger;

/**
 * The engine of {@code embeddium_hidden_block_skip}: a model block whose model is marked as
 * drawing only culled faces, and whose six faces are all hidden, is answered
 * {@code RenderShape.INVISIBLE} so Embeddium skips it.
 */
public final class HiddenBlocks {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code bons_and_furious.hiddenBlocks=false} turns the whole pass off. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.hiddenBlocks", "true"));

    /**
     * The correctness probe: when set, every block this would skip is instead drawn as it
     * ships, and its model is checked for quads that belong to no face.
     */
    static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.hiddenBlocks.verify");

    /** Whether the counters below are kept; always on under {@link #VERIFY}. */
    static final boolean METRICS = HiddenBlocks.VERIFY || Boolean.getBoolean("bons_and_furious.hiddenBlocks.metrics");

    /**
     * Counters for the log: model blocks skipped (or that would be skipped under verify), left
     * alone for a visible face, left alone for a model not known to be face-only, left alone for
     * registered custom block renderers, and the verify failures among the checked skips.
     * Printed once at shutdown, only when {@link #METRICS} is on.
     */
    public static final LongAdder SKIPPED = new LongAdder();
    public static final LongAdder VISIBLE = new LongAdder();
    public static final LongAdder OTHER_MODEL = new LongAdder();
    public static final LongAdder CUSTOM = new LongAdder();
    public static final LongAdder WRONG = new LongAdder();

    /** The six faces, read once. */
    private static final Direction[] FACES = Direction.values();

    static {
        if (METRICS) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
                    "Bons and Furious embeddium_hidden_block_skip: model blocks "
                            + (VERIFY ? "the switch would skip (drawn as shipped and checked) " : "skipped ") + SKIPPED.sum()
                            + ", with a visible face " + VISIBLE.sum()
                            + ", models not known to be face-only " + OTHER_MODEL.sum()
                            + ", left alone because custom block renderers are registered " + CUSTOM.sum()
                            + (VERIFY ? ", of the checked ones with a quad that belongs to no face " + WRONG.sum() : "")),
                    "Bons and Furious hidden blocks summary"));
        }
    }

    private HiddenBlocks() {}

    /**
     * The marker a model carries when all of its quads sit on culled faces.
     */
    public interface CulledOnly {
        /**
         * @return whether every quad of the model belongs to a face.
         */
        boolean bons$culledOnly();
    }

    /**
     * Whether this model is marked as face-only and is not a FRAPI model.
     *
     * @param model the model to test.
     * @return whether the model draws nothing once all its faces are hidden.
     */
    public static boolean culledOnly(BakedModel model) {
        // A FRAPI model is never treated as face-only, whatever its marker says.
        return model instanceof CulledOnly culled && culled.bons$culledOnly() && !FRAPIModelUtils.isFRAPIModel(model);
    }

    /** Embeddium's registered custom block renderer sources, read once. */
    private static volatile List<?> populators;
    private static volatile boolean customSaid;

    /**
     * @return whether any custom block renderer is registered with Embeddium (announced once).
     */
    private static boolean customRenderers() {
        // Read lazily on the first block. Two threads may both read the registry before either
        // stores, and the later store is kept.
        List<?> sources = populators;
        if (sources == null) {
            sources = ((BlockRendererRegistryAccessor) BlockRendererRegistry.instance()).bons$renderPopulators();
            populators = sources;
        }
        // An empty list means no custom renderers. Once it is non-empty, every later block is left
        // alone.
        if (sources.isEmpty()) return false;
        if (!customSaid) {
            customSaid = true;
            LOGGER.info("Bons and Furious: embeddium_hidden_block_skip leaves every block to Embeddium: {} source(s) of custom block renderers are registered with it, and such a renderer may draw a block whose faces are all hidden", sources.size());
        }
        return true;
    }

    /**
     * The {@link #VERIFY} probe: builds the block's model data and a random source seeded by the
     * block's seed, and counts and logs the first render layer that has quads without a face.
     * Any failure is counted and logged as well.
     *
     * @param model the model that would have been skipped.
     * @param state the block being considered.
     * @param pos   the block's position.
     * @param view  the block getter for the model data.
     * @param slice the world slice supplying the position's model data.
     */
    private static void verify(BakedModel model, BlockState state, BlockPos pos, BlockAndTintGetter view, WorldSlice slice) {
        try {
            ModelData data = model.getModelData(view, pos, state, slice.getModelData(pos));
            long seed = state.getSeed(pos);
            RandomSource random = new SingleThreadedRandomSource(seed);
            // Unwrapping may draw from the random source. Reseeding before each later call gives
            // every step the same sequence that the block's seed starts.
            BakedModel drawn = UnwrappableBakedModel.unwrapIfPossible(model, random);
            random.setSeed(seed);
            for (RenderType layer : drawn.getRenderTypes(state, random, data)) {
                random.setSeed(seed);
                // A null side asks for the quads that belong to no face. Any such quad is drawn
                // even when all six faces are hidden.
                int free = drawn.getQuads(state, null, random, data, layer).size();
                if (free != 0) {
                    WRONG.increment();
                    LOGGER.error("Bons and Furious: embeddium_hidden_block_skip would have skipped {} at {}, but its model {} has {} quad(s) without a face in layer {}", state, pos.immutable(), drawn.getClass().getName(), free, layer);
                    // Stops at the first failing layer, so a block counts at most once in WRONG.
                    return;
                }
            }
        } catch (Throwable t) {
            // A check that fails to run is counted as a failure.
            WRONG.increment();
            LOGGER.error("Bons and Furious: embeddium_hidden_block_skip could not check {} at {}", state, pos.immutable(), t);
        }
    }

    /**
     * Keeps the given shape for anything this would not skip, and answers
     * {@code RenderShape.INVISIBLE} for a MODEL block without a block entity, with no custom
     * block renderers registered, a face-only model, and no face that should be drawn.
     */
    public static RenderShape shape(RenderShape original, BlockRenderCache cache, BlockRenderContext context, BlockState state, BlockPos pos, WorldSlice slice) {
        // Only MODEL shapes are ever changed. The cheapest checks come first, before any model or
        // occlusion lookup.
        if (original != RenderShape.MODEL || !enabled) return original;
        // A block entity may draw the block on its own.
        if (state.hasBlockEntity()) return original;
        // A custom renderer may draw a block whose faces are all hidden.
        if (customRenderers()) {
            // Counted once for each block asked, not once for the session.
            if (METRICS) CUSTOM.increment();
            return original;
        }
        BakedModel model = cache.getBlockModels().getBlockModel(state);
        if (!culledOnly(model)) {
            if (METRICS) OTHER_MODEL.increment();
            return original;
        }
        BlockOcclusionCache occlusion = ((BlockRendererOcclusionAccessor) cache.getBlockRenderer()).bons$occlusionCache();
        BlockAndTintGetter view = context.localSlice();
        // All six faces must be hidden. The first visible face leaves the block drawn.
        for (Direction dir : FACES)
            if (occlusion.shouldDrawSide(state, view, pos, dir)) {
                if (METRICS) VISIBLE.increment();
                return original;
            }
        // Counted before the verify branch, so under verify this counts the blocks that would have
        // been skipped.
        if (METRICS) SKIPPED.increment();
        // Under verify the block is still drawn as shipped, and its model is checked instead.
        if (VERIFY) {
            verify(model, state, pos, view, slice);
            return original;
        }
        return RenderShape.INVISIBLE;
    }
}
