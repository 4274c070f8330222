package bons.furious.patch.vanilla_outline_memos;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Memoises the edge walk of the shape the block outline drew last.
 */
public final class OutlineEdges {

    /**
     * Same rule as the other switches: only "false", in any case, turns the memo off.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.outlineEdgeMemo", "true"));

    /** Shadow mode: re-walk every shape that hit and compare. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.outlineEdgeMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Walks recorded into the memo. */
    public static long recorded;
    /** Replays actually served. */
    public static long replayed;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * The shape classes whose edge walk is memoised. A class this list does not know
     * stays vanilla.
     */
    static final Set<String> SHAPES = Set.of(
            "net.minecraft.world.phys.shapes.ArrayVoxelShape",
            "net.minecraft.world.phys.shapes.CubeVoxelShape",
            "net.minecraft.world.phys.shapes.SliceShape",
            "me.jellysquid.mods.lithium.common.shapes.VoxelShapeSimpleCube",
            "me.jellysquid.mods.lithium.common.shapes.VoxelShapeAlignedCuboid",
            "me.jellysquid.mods.lithium.common.shapes.VoxelShapeAlignedCuboidOffset",
            "me.jellysquid.mods.lithium.common.shapes.VoxelShapeEmpty");

    /** The classes whose merged mixin methods are checked against the known list. */
    static final String[] CHECKED = new String[] {
            "net.minecraft.world.phys.shapes.VoxelShape",
            "net.minecraft.world.phys.shapes.ArrayVoxelShape",
            "net.minecraft.world.phys.shapes.CubeVoxelShape",
            "net.minecraft.world.phys.shapes.SliceShape",
            "net.minecraft.world.phys.shapes.DiscreteVoxelShape",
            "net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape",
            "net.minecraft.world.phys.shapes.SubShape"};

    /**
     * Mixins allowed on the checked classes. A mixin the check meets that is NOT on this
     * list keeps the memo off, and the log names it.
     */
    static final Set<String> KNOWN_MIXINS = Set.of(
            "malte0811.ferritecore.mixin.blockstatecache.ArrayVSAccess",
            "malte0811.ferritecore.mixin.blockstatecache.BitSetDVSAccess",
            "malte0811.ferritecore.mixin.blockstatecache.DiscreteVSAccess",
            "malte0811.ferritecore.mixin.blockstatecache.SliceShapeAccess",
            "malte0811.ferritecore.mixin.blockstatecache.SubShapeAccess",
            "malte0811.ferritecore.mixin.blockstatecache.VoxelShapeAccess",
            "com.cerbon.cerbons_api.mixin.multipart_entities.InvokerArrayVoxelShape",
            "com.cerbon.cerbons_api.mixin.multipart_entities.VoxelShapeMixin",
            "team.creative.creativecore.mixin.VoxelShapeAccessor",
            "bons.furious.mixin.create_contraptions.VoxelShapeAccessor",
            "me.jellysquid.mods.lithium.mixin.block.moving_block_shapes.VoxelShapeMixin",
            "me.jellysquid.mods.lithium.mixin.shapes.precompute_shape_arrays.SimpleVoxelShapeMixin",
            "me.jellysquid.mods.lithium.mixin.shapes.specialized_shapes.VoxelShapeMixin",
            // this mod's own
            "bons.furious.mixin.vanilla_lookup_loops.VoxelShapeClipBoxesMixin");

    /** The last walked shape and its edges. */
    private record Kept(VoxelShape shape, double[] edges) {}

    /** Whether the outcome of the neighbour check has been logged. */
    private static final AtomicBoolean ANNOUNCED = new AtomicBoolean();

    /** Whether a shape class is on {@link #SHAPES}. */
    private static final ClassValue<Boolean> KNOWN_SHAPE = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            return SHAPES.contains(type.getName());
        }
    };

    private OutlineEdges() {}

    /**
     * Holds one shape only. A different shape instance replaces it, so drawing two shapes in turn
     * re-walks both every time.
     */
    private static volatile Kept kept;

    /**
     * Where the neighbour check stands: 0 = not asked yet, 1 = every mixin is on the
     * known list, 2 = at least one is NOT and the memo stays off.
     */
    private static volatile int neighbours;

    /** Collects six doubles per edge. */
    static final class Recorder implements Shapes.DoubleLineConsumer {

        /**
         * Starts with room for 16 edges (96 doubles) and doubles when full. The 17th edge grows it
         * to 192 doubles.
         */
        double[] edges = new double[6 * 16];
        int size;

        @Override
        public void consume(double x1, double y1, double z1, double x2, double y2, double z2) {
            // size is always a multiple of 6, one group per edge.
            if (size + 6 > edges.length) {
                edges = Arrays.copyOf(edges, edges.length * 2);
            }
            final double[] e = edges;
            e[size] = x1;
            e[size + 1] = y1;
            e[size + 2] = z1;
            e[size + 3] = x2;
            e[size + 4] = y2;
            e[size + 5] = z2;
            size += 6;
        }

        double[] toArray() {
            return Arrays.copyOf(edges, size);
        }
    }

    /**
     * {@code VoxelShape.forAllEdges}, replayed from the kept walk when the same shape
     * instance is drawn again.
     */
    public static void forAllEdges(VoxelShape shape, Shapes.DoubleLineConsumer consumer,
                                   Operation<Void> original) {
        // The cheap checks come first. neighboursKnown() runs the reflection scan only the first
        // time it is reached.
        if (!enabled || shape == null || !KNOWN_SHAPE.get(shape.getClass()) || !neighboursKnown()) {
            original.call(shape, consumer);
            return;
        }
        final double[] e;
        // Read once into a local, so the shape test and the edges come from the same Kept even if
        // another thread replaces it.
        final Kept k = kept;
        // Matching is by identity. An equal but distinct shape instance is walked again.
        if (k == null || k.shape != shape) {
            // The walk fills a Recorder; if it throws, what was recorded is passed on
            // and the throw propagates, leaving the kept walk as it was
            e = walk(shape, consumer, original).toArray();
            // Replaced only after a walk that completed, so a throwing walk never becomes the kept
            // one.
            kept = new Kept(shape, e);
            recorded++;
        } else {
            e = k.edges;
            replayed++;
            if (SHADOW) {
                // The shadow walk draws the fresh edges itself. Returning here keeps the kept
                // edges from being drawn a second time.
                shadow(shape, e, consumer, original);
                return;
            }
        }
        // Each group of six is one edge: x1, y1, z1, then x2, y2, z2.
        for (int i = 0; i < e.length; i += 6) {
            consumer.consume(e[i], e[i + 1], e[i + 2], e[i + 3], e[i + 4], e[i + 5]);
        }
    }

    /**
     * The vanilla walk into a Recorder. On a throw it passes the edges recorded so far
     * to the caller's consumer and rethrows.
     */
    private static Recorder walk(VoxelShape shape, Shapes.DoubleLineConsumer consumer,
                                 Operation<Void> original) {
        final Recorder r = new Recorder();
        try {
            original.call(shape, r);
            return r;
        } catch (RuntimeException | Error t) {
            final double[] e = r.edges;
            for (int i = 0; i < r.size; i += 6) {
                consumer.consume(e[i], e[i + 1], e[i + 2], e[i + 3], e[i + 4], e[i + 5]);
            }
            throw t;
        }
    }

    /** Walk it again, for real, compare with the kept edges and draw the fresh ones. */
    private static void shadow(VoxelShape shape, double[] e, Shapes.DoubleLineConsumer consumer,
                               Operation<Void> original) {
        final Recorder r = walk(shape, consumer, original);
        SHADOW_CHECKS.incrementAndGet();
        final double[] fresh = r.toArray();
        // Counting continues past 20, but only the first 20 mismatches are logged.
        if (!Arrays.equals(fresh, e) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: vanilla_outline_edge_memo SHADOW MISMATCH {}: {} walked {} edges, {} were kept",
                    SHADOW_MISMATCHES.get(), shape, fresh.length / 6, e.length / 6);
        }
        for (int i = 0; i < fresh.length; i += 6) {
            consumer.consume(fresh[i], fresh[i + 1], fresh[i + 2], fresh[i + 3], fresh[i + 4], fresh[i + 5]);
        }
    }

    /**
     * True while no checked class carries a mixin off the known list. Checked on the
     * first call and cached; check errors keep the memo off.
     */
    static boolean neighboursKnown() {
        // 0 means not asked yet. Two threads may both run the scan. ANNOUNCED keeps the outcome to
        // one log line.
        int n = neighbours;
        if (n != 0) {
            return n == 1;
        }
        final String other = unknownMixin();
        n = other == null ? 1 : 2;
        neighbours = n;
        if (ANNOUNCED.compareAndSet(false, true)) {
            if (other != null) {
                LOGGER.info("Bons and Furious: vanilla_outline_edge_memo stays off because a shape class also carries {}", other);
            } else {
                LOGGER.info("Bons and Furious: vanilla_outline_edge_memo: the block outline replays the edges of the shape it drew last{}",
                        SHADOW ? " (SHADOW MODE: the shape is walked every frame and compared)" : "");
            }
        }
        return n == 1;
    }

    /** The first mixin method on any checked class that is not on the known list. */
    static String unknownMixin() {
        try {
            for (String name : CHECKED) {
                // Loads the class without running its static initialisers. A checked class that
                // cannot be found falls to the catch below and keeps the memo off.
                final String u = unknownMixin(Class.forName(name, false, OutlineEdges.class.getClassLoader()));
                if (u != null) {
                    return u;
                }
            }
            // the Lithium shape classes too, when they are present
            for (String name : SHAPES) {
                // Only the Lithium entries. The vanilla shape classes are already in CHECKED.
                if (!name.startsWith("me.jellysquid.")) {
                    continue;
                }
                final Class<?> c;
                try {
                    c = Class.forName(name, false, OutlineEdges.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    continue; // Lithium is not installed
                }
                final String u = unknownMixin(c);
                if (u != null) {
                    return u;
                }
            }
            return null;
        } catch (Throwable t) {
            // Any failure returns non-null text, so the memo stays off and the log names the
            // failure.
            return "(check failed: " + t + ")";
        }
    }

    /** The first MixinMerged method of {@code c} that is not on the known list, or null. */
    static String unknownMixin(Class<?> c) {
        // Declared methods only. Methods merged into a superclass are found through that class's
        // own entry in CHECKED.
        for (Method m : c.getDeclaredMethods()) {
            final MixinMerged merged = m.getAnnotation(MixinMerged.class);
            if (merged != null && !KNOWN_MIXINS.contains(merged.mixin())) {
                return merged.mixin() + " -> " + c.getName() + "." + m.getName();
            }
        }
        return null;
    }
}
