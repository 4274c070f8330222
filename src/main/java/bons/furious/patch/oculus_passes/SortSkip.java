/*
 * Decides whether a render type's quads may be drawn unsorted. classify reads a composite render
 * type's shard list through mixin accessors and passes the relevant entries to decide, which holds
 * the whole rule and touches no live game state. leaveOutSort(RenderType) needs the type to answer
 * true through OrderFreeType and then checks at run time that no shader pack is in use. IrisPack
 * reads Iris's private pipeline manager through a method handle built once, and PublicApi gives a
 * second answer that only shadow mode compares against.
 */
package bons.furious.patch.oculus_passes;

import bons.furious.mixin.oculus_passes.CompositeRenderTypeStateAccessor;
import bons.furious.mixin.oculus_passes.CompositeStateShardsAccessor;
import bons.furious.mixin.oculus_passes.WriteMaskDepthAccessor;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.irisshaders.iris.Iris;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.PipelineManager;
import net.irisshaders.iris.pipeline.VanillaRenderingPipeline;
import net.irisshaders.iris.pipeline.WorldRenderingPipeline;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.slf4j.Logger;

/**
 * "vanilla_order_independent_sort_skip": quad render types that blend additively
 * ({@code ADDITIVE_TRANSPARENCY}, {@code LIGHTNING_TRANSPARENCY} or {@code GLINT_TRANSPARENCY}),
 * write no depth and use {@code NO_COLOR_LOGIC} are drawn unsorted while no shader pack is in use.
 *
 * <p>{@code bons_and_furious.vanillaOrderIndependentSortSkip=false} keeps every sort;
 * {@code bons_and_furious.vanillaOrderIndependentSortSkip.shadow=true} counts what would happen,
 * compares the pack check against {@link IrisApi}, and changes nothing.
 */
public final class SortSkip {
    static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Read on every leaveOutSort call; any property value other than "false" in any case leaves
     * the feature on, so "no" or "0" still enables it.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaOrderIndependentSortSkip", "true"));

    /**
     * Read once when the class initialises, so setting the property later has no effect.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.vanillaOrderIndependentSortSkip.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();
    /**
     * Caps the order-free types logged by classify at 40.
     */
    private static final AtomicLong LOGGED_TYPES = new AtomicLong();

    /**
     * Shared by the shadow and live paths, so only the first of their two messages is logged.
     */
    private static volatile boolean announced;

    /**
     * Class.forName with initialize=false only checks that IrisApi exists and runs none of its
     * static code.
     */
    private static final boolean IRIS = irisInstalled();

    private SortSkip() {}

    private static boolean irisInstalled() {
        try {
            Class.forName("net.irisshaders.iris.api.v0.IrisApi", false, SortSkip.class.getClassLoader());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean irisPresent() {
        return IRIS;
    }

    // Positions in a composite state's shard list, and the list's expected size.
    static final int TRANSPARENCY = 2, WRITE_MASK = 10, COLOR_LOGIC = 11, SHARDS = 13;

    /**
     * Whether the render type's quads may be drawn in any order. Any failure keeps the sort.
     */
    public static boolean classify(RenderType type) {
        // A state that does not implement the shard accessor throws ClassCastException, which the
        // catch below turns into false.
        try {
            if (!(type instanceof CompositeRenderTypeStateAccessor composite)) {
                return false;
            }

            RenderType.CompositeState state = composite.bons$state();

            if (state == null) {
                return false;
            }

            // The cast goes through Object because the compiler cannot see that CompositeState
            // implements the mixin interface.
            List<RenderStateShard> shards = ((CompositeStateShardsAccessor) (Object) state).bons$shards();

            // A write-mask shard that does not implement the accessor counts as writing depth, so
            // such a type keeps its sort.
            boolean result = decide(type.mode() == VertexFormat.Mode.QUADS,
                    shards,
                    RenderStateShard.ADDITIVE_TRANSPARENCY,
                    RenderStateShard.LIGHTNING_TRANSPARENCY,
                    RenderStateShard.GLINT_TRANSPARENCY,
                    RenderStateShard.NO_COLOR_LOGIC,
                    w -> !(w instanceof WriteMaskDepthAccessor mask) || mask.bons$writeDepth()
            );

            // Only in shadow mode, and only for the first 40 order-free types, so logging stays
            // bounded.
            if (result && SHADOW && LOGGED_TYPES.incrementAndGet() <= 40) {
                LOGGER.info("Bons and Furious: vanilla_order_independent_sort_skip: {} is order-free ({}, {})", type, shards.get(TRANSPARENCY), shards.get(WRITE_MASK));
            }

            return result;
        } catch (Throwable e) {
            LOGGER.warn("Bons and Furious: vanilla_order_independent_sort_skip could not classify {} ({}); it keeps its sort", type, e.toString());

            return false;
        }
    }

    /**
     * The whole decision, free of the live game classes: quads with an adding blend, a write mask
     * without depth writes and no colour logic.
     */
    public static boolean decide(boolean quads, List<?> shards,
                                 Object additive, Object lightning, Object glint, Object noColorLogic,
                                 Predicate<Object> writesDepth) {

        // The fixed indexes are trusted only for a list of exactly 13 shards; a list of 12 or 14
        // answers false before any get.
        if (!quads || shards == null || shards.size() != SHARDS) {
            return false;
        }

        Object t = shards.get(TRANSPARENCY), w = shards.get(WRITE_MASK), logic = shards.get(COLOR_LOGIC);

        // Compared by identity, so only the exact shared transparency instances qualify, not equal
        // copies.
        boolean addingBlend = t != null && (t == additive || t == lightning || t == glint);

        // For example, additive blending with a depth-writing mask fails the depth test and
        // returns false.
        return addingBlend && w != null && !writesDepth.test(w) && logic == noColorLogic;
    }

    /** Whether a sort may be left out: only while no shader pack is in use, never in shadow mode. */
    public static boolean leaveOutSort() {
        if (!enabled) {
            return false;
        }

        // Read once before the shadow branch so counting and the mismatch check see the same
        // answer.
        boolean pack = packInUse();

        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();

            if (!pack) {
                SHADOW_SKIPPABLE.incrementAndGet();
            }

            // The public API is asked only when Iris is present, since PublicApi would fail to
            // load otherwise.
            boolean api = IRIS && PublicApi.packInUse();

            if (api != pack) {
                long m = SHADOW_MISMATCHES.incrementAndGet();

                if (m <= 20) {
                    LOGGER.warn("Bons and Furious: vanilla_order_independent_sort_skip shadow mismatch #{}: pack in use {} here, {} by IrisApi", m, pack, api);
                }
            }

            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_order_independent_sort_skip applies in shadow mode (counting only, every sort stays)");
            }

            // Shadow mode never leaves out a sort, whatever the counters show.
            return false;
        }

        // IrisPack reports a pack whenever it cannot read the state, so a failure keeps every
        // sort.
        if (pack) {
            return false;
        }

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_order_independent_sort_skip applies (glow layers without depth writes are drawn unsorted while no shader pack is in use)");
        }

        return true;
    }

    /**
     * Whether the sort of this render type may be left out: it must be tagged order-free.
     */
    public static boolean leaveOutSort(RenderType type) {
        // The tag check runs first, so untagged types never reach the counters or the pack lookup.
        return type instanceof OrderFreeType o && o.bons$orderFreeQuads() && leaveOutSort();
    }

    public static boolean packInUse() {
        // Without Iris this is false, so tagged types skip their sort; IrisPack is then never
        // loaded.
        return IRIS && IrisPack.packInUse();
    }

    /**
     * Holds the Iris references so the enclosing class loads without Iris, as
     * {@link NoPackBuffers.Pipelines} does.
     */
    static final class IrisPack {
        private static final MethodHandle MANAGER;
        private static volatile boolean warned;

        static {
            // Both locals stay null on failure so the final fields are assigned exactly once.
            MethodHandle manager = null;
            Throwable why = null;

            try {
                Field f = Iris.class.getDeclaredField("pipelineManager");
                f.setAccessible(true);

                // unreflectGetter on a static field gives a handle taking no arguments, which
                // invokeExact below calls with a PipelineManager return type.
                manager = MethodHandles.lookup().unreflectGetter(f);
            } catch (Throwable t) {
                why = t;
                manager = null;
            }

            MANAGER = manager;

            if (why != null) {
                // Setting warned here stops packInUse from logging a second warning for the same
                // failure.
                warned = true;
                LOGGER.warn("Bons and Furious: vanilla_order_independent_sort_skip cannot read Iris's pipeline state ({}); every sort stays", why.toString());
            }
        }

        private IrisPack() {}

        static boolean packInUse() {
            // No handle means the state cannot be read; answering true keeps the sort.
            if (MANAGER == null) {
                return true;
            }

            try {
                PipelineManager m = (PipelineManager) MANAGER.invokeExact();

                // A null manager is taken as no pack, so tagged types may skip their sort.
                if (m == null) {
                    return false;
                }

                WorldRenderingPipeline p = m.getPipelineNullable();

                // A missing pipeline or the vanilla pipeline both count as no pack.
                return p != null && !(p instanceof VanillaRenderingPipeline);
            } catch (Throwable t) {
                if (!warned) {
                    warned = true;
                    LOGGER.warn("Bons and Furious: vanilla_order_independent_sort_skip could not read Iris's pipeline state ({}); every sort stays", t.toString());
                }

                // A failed read counts as a pack in use, keeping the sort; only the first failure
                // is logged.
                return true;
            }
        }
    }

    static final class PublicApi {
        private PublicApi() {}

        static boolean packInUse() {
            // Answers through Iris's public API, independent of the private field read above.
            return IrisApi.getInstance().isShaderPackInUse();
        }
    }
}
