package bons.furious.patch.formations_biome_first;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;
import com.supermartijn642.formations.structure.FormationsSinglePoolElement;
import com.supermartijn642.formations.structure.StructurePlacement;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.slf4j.Logger;

/**
 * Biome-first gate for Formations' single-element structure start methods: when no biome the
 * structure allows lies in the column and height range the placement search can land in, the
 * search is skipped and no start is returned.
 *
 * The gate handles {@code FormationsSinglePoolElement} and vanilla {@code SinglePoolElement}
 * starts on a {@code NoiseBasedChunkGenerator} that declares none of its height methods
 * ({@link #PLAIN_HEIGHTS}); every other call keeps the shipped path.
 *
 * {@code -Dbons_and_furious.formationsBiomeFirst=false} off switch;
 * {@code -Dbons_and_furious.formationsBiomeFirst.metrics=true} prints the counters at JVM exit;
 * {@code -Dbons_and_furious.formationsBiomeFirst.verify=true} measures instead of skipping: the
 * shipped search always runs and each stub is checked against the prediction.
 */
public final class BiomeFirst {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Measuring mode: the shipped path always runs, the biome verdict is cross-checked. */
    public static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.formationsBiomeFirst.verify");
    /** Skipping is on: not in verify mode and not switched off. */
    public static final boolean ACTIVE = !VERIFY
            && !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.formationsBiomeFirst", "true"));
    /** Counters and the JVM-exit summary; always on in verify mode. */
    public static final boolean METRICS = VERIFY
            || Boolean.getBoolean("bons_and_furious.formationsBiomeFirst.metrics");
    /** Whether the gate does any work at all. */
    public static final boolean ON = ACTIVE || METRICS;

    // Decisions carried from the gate to the verify.
    public static final int NONE = 0;
    public static final int PASS = 1;
    /**
     * NONE stays when the gate made no decision: the call was ineligible, the heights were out of
     * bounds, or the lookup failed. verify then ignores the call.
     */
    public static final int SKIP = 2;

    public static final LongAdder ATTEMPTS = new LongAdder();
    public static final LongAdder SKIPPED = new LongAdder();
    public static final LongAdder LOOKUPS = new LongAdder();
    /** Biome lookups answered from the column cache instead of the biome source. */
    public static final LongAdder KEPT_ANSWERS = new LongAdder();
    /**
     * Counts both other element types and heights beyond ±1048576 in decide.
     */
    public static final LongAdder OTHER = new LongAdder();
    /** Calls left to the shipped path because the generator declares its own height methods
     *  ({@link #PLAIN_HEIGHTS}). */
    public static final LongAdder OTHER_GENERATOR = new LongAdder();
    /** Predictions the verify checked; never touched outside verify mode. */
    public static final LongAdder CHECKED = new LongAdder();
    /**
     * Skip decisions contradicted by a stub whose biome the structure allows.
     */
    public static final LongAdder WRONG = new LongAdder();
    /** Stubs outside the predicted column or height range. */
    public static final LongAdder MISPREDICTED = new LongAdder();

    /** Generator methods whose declaration below {@code NoiseBasedChunkGenerator} leaves a
     *  generator to the shipped path. */
    private static final Set<String> HEIGHT_METHODS = Set.of("getBaseHeight", "getBaseColumn",
            "getFirstFreeHeight", "getFirstOccupiedHeight", "getBiomeSource");
    /** Per generator class: a {@code NoiseBasedChunkGenerator} with none of {@link #HEIGHT_METHODS}
     *  declared in its own class or any superclass below {@code NoiseBasedChunkGenerator}. */
    private static final ClassValue<Boolean> PLAIN_HEIGHTS = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                if (!NoiseBasedChunkGenerator.class.isAssignableFrom(type)) return false;
                // Stops before NoiseBasedChunkGenerator itself, whose own declarations do not
                // count. The exact class yields true.
                for (Class<?> k = type; k != NoiseBasedChunkGenerator.class; k = k.getSuperclass()) {
                    for (Method m : k.getDeclaredMethods()) {
                        // Matched by name only, so any overload of these names counts.
                        if (HEIGHT_METHODS.contains(m.getName())) return false;
                    }
                }
                return true;
            } catch (Throwable t) {
                // A class whose methods cannot be listed stays on the shipped path.
                return false;
            }
        }
    };

    static {
        if (METRICS) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
                    "Bons and Furious formations_structure_biome_first: attempts " + ATTEMPTS.sum()
                            + ", " + (VERIFY ? "the switch would skip " : "skipped ") + SKIPPED.sum()
                            + ", biome lookups " + LOOKUPS.sum()
                            + ", kept answers used " + KEPT_ANSWERS.sum()
                            + ", left as shipped: other start element type " + OTHER.sum()
                            + ", generator with its own height methods " + OTHER_GENERATOR.sum()
                            + (VERIFY ? ", stubs checked " + CHECKED.sum() + ", wrong " + WRONG.sum()
                                    + ", mispredicted " + MISPREDICTED.sum() : "")),
                    "Bons and Furious Formations biome-first summary"));
        }
    }

    private static volatile boolean announced;

    private BiomeFirst() {
    }

    /** What the gate decided for one call, handed to the verify. */
    public static final class Prediction {
        /**
         * x, z and the heights are filled only together with a PASS or SKIP decision.
         */
        public int decision = NONE;
        public int x;
        public int z;
        public int yLo;
        public int yHi;
    }

    /**
     * Only the exact classes {@code FormationsSinglePoolElement} and {@code SinglePoolElement} are
     * handled; subclasses and other element types keep the shipped path.
     */
    public static boolean knownElement(StructurePoolElement element) {
        Class<?> c = element == null ? null : element.getClass();
        return c == FormationsSinglePoolElement.class || c == SinglePoolElement.class;
    }

    /**
     * Gate for {@code simpleFindGenerationPoint}: the column is {@code x, z}, the heights follow
     * from the build range and the element's ground level delta.
     */
    public static Optional<Integer> simple(StructurePlacement placement, Structure.GenerationContext context,
                                           BoundingBox box, Operation<Optional<Integer>> original,
                                           int x, int z, StructurePoolElement element, Prediction p) {
        if (!eligible(context, element)) return original.call(placement, context, box);
        var h = context.heightAccessor();
        int min = h.getMinBuildHeight();
        int max = h.getMaxBuildHeight();
        int ground = element.getGroundLevelDelta();
        // Long arithmetic keeps extreme ground deltas from overflowing, and Math.max keeps lo at
        // or above the build floor. Example: range -64..320 with ground delta 1 gives lo -64 and
        // hi 320; with delta 0 it gives lo -63 and hi 321.
        long lo = Math.max(min, (long) min - ground + 1);
        long hi = (long) max - ground + 1;
        return decide(placement, context, box, original, x, z, lo, hi, p);
    }

    /**
     * Gate for {@code pieceFindGenerationPoint}: the column is the box's center, the heights the
     * build range shifted up by one.
     */
    public static Optional<Integer> pieced(StructurePlacement placement, Structure.GenerationContext context,
                                           BoundingBox box, Operation<Optional<Integer>> original,
                                           StructurePoolElement element, Prediction p) {
        if (!eligible(context, element)) return original.call(placement, context, box);
        var h = context.heightAccessor();
        // Integer division rounds toward zero: a box from x 16 to 47 gives 31, and one from -3 to
        // 0 gives -1.
        int cx = (box.maxX() + box.minX()) / 2;
        int cz = (box.maxZ() + box.minZ()) / 2;
        // For a build range -64..320 this is -63..321.
        return decide(placement, context, box, original, cx, cz,
                h.getMinBuildHeight() + 1L, h.getMaxBuildHeight() + 1L, p);
    }

    /**
     * Whether the gate handles this call; counts the attempt and the reason for leaving it to the
     * shipped path.
     */
    private static boolean eligible(Structure.GenerationContext context, StructurePoolElement element) {
        if (!ON) return false;
        ATTEMPTS.increment();
        if (!knownElement(element)) {
            OTHER.increment();
            return false;
        }
        // A context without a generator is counted with the generators left as shipped.
        if (context.chunkGenerator() == null
                || !PLAIN_HEIGHTS.get(context.chunkGenerator().getClass()).booleanValue()) {
            OTHER_GENERATOR.increment();
            return false;
        }
        return true;
    }

    /** Skip the search when no allowed biome lies in range; otherwise run the shipped search. */
    private static Optional<Integer> decide(StructurePlacement placement, Structure.GenerationContext context,
                                            BoundingBox box, Operation<Optional<Integer>> original,
                                            int x, int z, long lo, long hi, Prediction p) {
        // Keeps lo and hi inside int, so the (int) casts in the prediction and in noAllowedBiome
        // are exact.
        if (lo < -1048576L || hi > 1048576L) {
            // Heights this far out are left to the shipped path.
            OTHER.increment();
            return original.call(placement, context, box);
        }
        boolean skip;
        // Any Throwable, including an Error, sends the call to the shipped search with the
        // prediction left at NONE.
        try {
            skip = noAllowedBiome(context, x, z, lo, hi);
        } catch (Throwable t) {
            // A failing biome lookup falls back to the shipped search.
            return original.call(placement, context, box);
        }
        if (p != null) {
            // The prediction is filled for PASS too, so verify can check that the stub lands in
            // the predicted column and heights.
            p.decision = skip ? SKIP : PASS;
            p.x = x;
            p.z = z;
            p.yLo = (int) lo;
            p.yHi = (int) hi;
        }
        // Also counted in verify and metrics-only mode, as what the switch would skip.
        if (skip) SKIPPED.increment();
        // Only ACTIVE returns no start. Verify and metrics-only mode always fall through to the
        // shipped search.
        if (skip && ACTIVE) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: formations_structure_biome_first applies (Formations structures test their biome before their placement search)");
            }
            return Optional.empty();
        }
        return original.call(placement, context, box);
    }

    /**
     * True if no biome the structure allows lies in the column at {@code x, z} between heights
     * {@code lo} and {@code hi}.
     */
    static boolean noAllowedBiome(Structure.GenerationContext context, int x, int z, long lo, long hi) {
        // An empty height range counts as having no allowed biome, so the search is skipped.
        if (lo > hi) return true; // empty range
        var source = context.chunkGenerator().getBiomeSource();
        var sampler = context.randomState().sampler();
        var allowed = context.validBiome();
        var h = context.heightAccessor();
        int qx = QuartPos.fromBlock(x);
        int qz = QuartPos.fromBlock(z);
        // QuartPos.fromBlock shifts right by two, rounding down: heights -63 and 321 give quarts
        // -16 and 80.
        int qLo = QuartPos.fromBlock((int) lo);
        int qHi = QuartPos.fromBlock((int) hi);
        // The column's biomes are cached, so repeated calls for the same column reuse them.
        var column = Columns.get(source, sampler, qx, qz, h.getMinBuildHeight(), h.getMaxBuildHeight());
        // Runs top-down and stops at the first allowed biome, so lower heights are not looked up.
        for (int qy = qHi; qy >= qLo; qy--) {
            if (allowed.test(column.biome(source, sampler, qx, qy, qz))) return false;
        }
        return true;
    }

    /** The biomes of one quart column, looked up once per height. */
    static final class Column {
        BiomeSource source;
        Climate.Sampler sampler;
        int qx;
        int qz;
        int min;
        int max;
        int base;
        Holder<Biome>[] biomes;

        void reset(BiomeSource source, Climate.Sampler sampler, int qx, int qz, int min, int max) {
            this.source = source;
            this.sampler = sampler;
            this.qx = qx;
            this.qz = qz;
            this.min = min;
            this.max = max;
            // Index 0 is one quart below the floor, and n reaches one quart past the quart of max
            // + 1. Example: range -64..320 gives base -17 and n = 80 + 17 + 2 = 99, covering
            // quarts -17..81.
            this.base = QuartPos.fromBlock(min) - 1;
            int n = QuartPos.fromBlock(max + 1) - this.base + 2;
            // A large enough array is reused but cleared, so the biomes of the previous column
            // never answer for this one.
            if (biomes == null || biomes.length < n) {
                biomes = new Holder[n];
            } else {
                Arrays.fill(biomes, null);
            }
        }

        boolean is(BiomeSource source, Climate.Sampler sampler, int qx, int qz, int min, int max) {
            return this.source == source && this.sampler == sampler
                    && this.qx == qx && this.qz == qz && this.min == min && this.max == max;
        }

        Holder<Biome> biome(BiomeSource source, Climate.Sampler sampler, int qx, int qy, int qz) {
            int i = qy - base;
            // null means not looked up yet. Quarts outside the array, as with a negative ground
            // delta, are looked up every time and never stored.
            if (i >= 0 && i < biomes.length && biomes[i] != null) {
                KEPT_ANSWERS.increment();
                return biomes[i];
            }
            LOOKUPS.increment();
            var found = source.getNoiseBiome(qx, qy, qz, sampler);
            if (i >= 0 && i < biomes.length) biomes[i] = found;
            return found;
        }
    }

    /**
     * Two cached columns per thread; a new column replaces the one used less recently.
     */
    static final class Columns {
        /**
         * One pair per thread, so no Column is shared between threads and none needs locking.
         */
        private static final ThreadLocal<Columns> MINE = ThreadLocal.withInitial(Columns::new);

        final Column first = new Column();
        final Column second = new Column();
        /**
         * true when first was used most recently.
         */
        boolean firstLast;

        static Column get(BiomeSource source, Climate.Sampler sampler, int qx, int qz, int min, int max) {
            var c = MINE.get();
            // A Column never reset has no array and never matches.
            if (c.first.biomes != null && c.first.is(source, sampler, qx, qz, min, max)) {
                c.firstLast = true;
                return c.first;
            }
            if (c.second.biomes != null && c.second.is(source, sampler, qx, qz, min, max)) {
                c.firstLast = false;
                return c.second;
            }
            // Replace the less recently used column and mark it the most recent.
            var old = c.firstLast ? c.second : c.first;
            old.reset(source, sampler, qx, qz, min, max);
            c.firstLast = old == c.first;
            return old;
        }
    }

    /**
     * Verify mode: check a stub against the predicted column and heights, and, for a skip
     * decision, whether the structure allows the biome at the stub.
     */
    public static void verify(Structure.GenerationContext context, Optional<Structure.GenerationStub> result,
                              Prediction p, String id) {
        if (!VERIFY || p == null || p.decision == NONE) return;
        CHECKED.increment();
        // Empty results are counted as checked but not judged.
        if (result == null || result.isEmpty()) return; // no stub: nothing to judge
        BlockPos pos = result.get().position();
        if (pos.getX() != p.x || pos.getZ() != p.z || pos.getY() < p.yLo || pos.getY() > p.yHi) {
            // Only the first 20 mispredictions are logged.
            if (MISPREDICTED.sum() < 20) {
                LOGGER.error("Bons and Furious: formations_structure_biome_first mispredicted a {} stub: {} {} {} outside column {} {} heights {}..{}",
                        id, pos.getX(), pos.getY(), pos.getZ(), p.x, p.z, p.yLo, p.yHi);
            }
            MISPREDICTED.increment();
        }
        if (p.decision != SKIP) return;
        // Asks the biome source directly, not the column cache, so the check does not rest on the
        // cache it verifies.
        var valid = context.validBiome()
                .test(context.chunkGenerator().getBiomeSource()
                        .getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()),
                                QuartPos.fromBlock(pos.getZ()), context.randomState().sampler()));
        if (valid) {
            if (WRONG.sum() < 20) {
                LOGGER.error("Bons and Furious: formations_structure_biome_first would have skipped a {} at {} {} {} whose biome the structure allows",
                        id, pos.getX(), pos.getY(), pos.getZ());
            }
            WRONG.increment();
        }
    }
}
