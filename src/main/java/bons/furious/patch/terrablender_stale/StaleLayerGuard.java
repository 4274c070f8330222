package bons.furious.patch.terrablender_stale;

import com.google.common.collect.MapMaker;
import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.slf4j.Logger;

/**
 * Wraps the per-namespace surface rule sources handed out while the base surface rules are built,
 * so that a saved copy whose rules need a noise that no longer exists is skipped instead of
 * crashing chunk generation. Any other failure is rethrown unchanged.
 */
public final class StaleLayerGuard extends SurfaceRules {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Switched off with the system property {@code bons_and_furious.staleLayerGuard=false}. */
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.staleLayerGuard", "true"));

    /** Entries wrapped by {@link #guard}. */
    public static final AtomicLong GUARDED = new AtomicLong();
    /** Failures recognized as a missing noise (any other failure is rethrown, not counted). */
    public static final AtomicLong FAILED = new AtomicLong();
    /** Rule sources answered without applying the stale source. */
    public static final AtomicLong SKIPPED = new AtomicLong();

    /** The prefix of every missing-noise message; the noise id follows it up to the closing bracket. */
    static final String MISSING_NOISE = "Missing element ResourceKey[minecraft:worldgen/noise / ";

    /**
     * One counter per thread in an int[1] so it can be bumped without boxing. It is a depth rather
     * than a flag so nested base builds unwind correctly, and wrapping stays on until the
     * outermost build exits.
     */
    private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

    /** Per layer (weakly held), one cell per rule namespace. */
    private static final ConcurrentMap<Object, ConcurrentMap<String, Cell>> CELLS =
        new MapMaker().weakKeys().makeMap();

    /** Namespace and noise pairs that have already been warned about. */
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private StaleLayerGuard() {
    }

    // --- scope depth: how deep this thread is inside the base surface-rule build ---------------

    public static void enterBase() {
        DEPTH.get()[0]++;
    }

    /**
     * Must pair with every enterBase, even when the build throws. A missed call leaves the depth
     * above zero, and this thread then wraps consumers outside the base build.
     */
    public static void exitBase() {
        DEPTH.get()[0]--;
    }

    /**
     * Inside the base build and while enabled, wraps the consumer so every entry passes through
     * {@link #guard}; otherwise returns it unchanged.
     */
    public static Consumer consumer(Object layer, Consumer original) {
        if (!enabled || DEPTH.get()[0] == 0) {
            return original;
        }
        return entry -> original.accept(guard(layer, (Map.Entry<String, ?>) entry));
    }

    // --- the guard: one stale-checking node per (layer, namespace) ----------------------------

    /**
     * Replaces a rule source entry by the wrapper of its namespace, reusing the last wrapper while
     * the source is the same; other entries pass through.
     */
    public static Map.Entry<String, ?> guard(Object layer, Map.Entry<String, ?> entry) {
        // Non-rule values pass through. A null key is never passed on, because the per-layer
        // ConcurrentHashMap rejects null keys.
        if (!(entry.getValue() instanceof RuleSource source) || entry.getKey() == null) {
            return entry;
        }
        // Weak keys from MapMaker are compared by identity, so each layer instance gets its own
        // cells, and they go away with the layer.
        Cell cell = CELLS.computeIfAbsent(layer, k -> new ConcurrentHashMap<>())
            .computeIfAbsent(entry.getKey(), Cell::new);
        GuardedSource g = cell.last;
        // Identity check: a new source object gets a new wrapper but keeps the same cell, so a
        // recorded missing noise still applies to it. Racing threads may each build a wrapper, and
        // both share the cell.
        if (g == null || g.source != source) {
            g = new GuardedSource(source, cell);
            cell.last = g;
        }
        GUARDED.incrementAndGet();
        return Map.entry(entry.getKey(), g);
    }

    /**
     * Records a failure caused by a missing noise and warns once per namespace and noise.
     * Returns false for any other failure, which the caller rethrows.
     */
    static boolean failed(Cell cell, Throwable t) {
        String noise = missingNoise(t);
        if (noise == null) {
            return false;
        }
        FAILED.incrementAndGet();
        // Only the first missing noise per cell is kept and logged. Later failures are still
        // counted in FAILED.
        if (cell.missing == null) {
            cell.missing = noise;
            // The key spans all layers, so the same namespace and noise in another saved copy logs
            // only at debug.
            if (REPORTED.add(cell.namespace + "|" + noise)) {
                LOGGER.warn("Bons and Furious: terrablender_stale_layer_guard: an older copy of "
                    + "TerraBlender's surface rules that this world keeps in its level.dat has "
                    + "\"{}\" rules that need the noise {}, which no installed mod or data pack "
                    + "provides (a mod was removed, or changed to a version without it, after "
                    + "this world was opened with it). TerraBlender rebuilds every saved copy for "
                    + "every new chunk, so chunk generation would crash here; that saved copy's "
                    + "\"{}\" rules are skipped instead and the current rules still apply.",
                    cell.namespace, noise, cell.namespace);
            } else {
                LOGGER.debug("Bons and Furious: terrablender_stale_layer_guard: another saved "
                    + "copy's \"{}\" rules need {} too; skipped",
                    cell.namespace, noise);
            }
        }
        return true;
    }

    /**
     * The noise id named by a missing-noise {@code IllegalStateException} among the first eight
     * throwables of the cause chain, or null if there is none.
     */
    public static String missingNoise(Throwable t) {
        // Limited to eight links so a cyclic or very long cause chain cannot loop forever.
        for (int i = 0; t != null && i < 8; t = t.getCause(), i++) {
            String m = t.getMessage();
            if (t instanceof IllegalStateException && m != null
                && m.startsWith(MISSING_NOISE)) {
                // For the message prefix followed by "example:noise]", the result is
                // "example:noise". Without a closing bracket, the rest of the message is returned.
                int end = m.lastIndexOf(']');
                return end > MISSING_NOISE.length() ? m.substring(MISSING_NOISE.length(), end) : m.substring(MISSING_NOISE.length());
            }
        }
        return null;
    }

    /** Whether a warning has been logged for this namespace and noise. */
    public static boolean reported(String namespace, String noise) {
        return REPORTED.contains(namespace + "|" + noise);
    }

    /** State of one namespace within one layer. */
    static final class Cell {
        final String namespace;
        /** The first missing noise id seen; once set, the namespace is skipped. */
        volatile String missing;
        /** The last wrapper handed out, reused while the source stays the same. */
        volatile GuardedSource last;

        Cell(String namespace) {
            this.namespace = namespace;
        }
    }

    /** Rule source that skips its namespace once a missing noise has been seen for it. */
    public static final class GuardedSource implements RuleSource {
        final RuleSource source;
        final Cell cell;

        GuardedSource(RuleSource source, Cell cell) {
            this.source = source;
            this.cell = cell;
        }

        @Override
        public KeyDispatchDataCodec<? extends RuleSource> codec() {
            // Delegates so that encoding the wrapper writes the wrapped source.
            return source.codec();
        }

        @Override
        public SurfaceRule apply(Context context) {
            // Once the cell has a missing noise, every later apply skips, even through a wrapper
            // made before the failure.
            if (cell.missing != null) {
                SKIPPED.incrementAndGet();
                return NONE;
            }
            SurfaceRule rule;
            try {
                rule = source.apply(context);
            } catch (IllegalStateException e) {
                // Any other IllegalStateException is rethrown as it was.
                if (!failed(cell, e)) {
                    throw e;
                }
                SKIPPED.incrementAndGet();
                return NONE;
            }
            return new GuardedRule(rule, cell);
        }
    }

    /** Rule that stops answering after it has failed on a missing noise. */
    static final class GuardedRule implements SurfaceRule {
        private final SurfaceRule rule;
        private final Cell cell;
        /**
         * Plain field, set only after a missing-noise failure. From then on this rule answers null
         * everywhere; other rules of the same cell keep running until they fail themselves.
         */
        private boolean dead;

        GuardedRule(SurfaceRule rule, Cell cell) {
            this.rule = rule;
            this.cell = cell;
        }

        @Override
        public BlockState tryApply(int x, int y, int z) {
            if (dead) {
                // Null means this rule places no block here.
                return null;
            }
            try {
                return rule.tryApply(x, y, z);
            } catch (IllegalStateException e) {
                if (!failed(cell, e)) {
                    throw e;
                }
                dead = true;
                return null;
            }
        }
    }

    /** A rule that never places a block. */
    static final SurfaceRule NONE = (x, y, z) -> null;
}
