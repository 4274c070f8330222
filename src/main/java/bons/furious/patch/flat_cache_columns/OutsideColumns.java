package bons.furious.patch.flat_cache_columns;

import bons.pure.terrain.DensityAudit;

import com.google.common.collect.MapMaker;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.Holder;
import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseRouter;

import org.slf4j.Logger;

/**
 * Pure logic behind the mixins and invoke handlers in this package. [FURIOUS]
 *
 * <p>Remembers flat cache values for columns outside a NoiseChunk's grid, for those flat caches
 * whose function reads x and z alone. Each world generator's noise router is audited once; a
 * remembered value is compared against the original evaluation for the first {@link #CANARY}
 * queries and then for a sample, and the first difference switches the remembering off for that
 * world generator.
 */
public final class OutsideColumns {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The rollback hook. */
    public static final boolean ACTIVE = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.flatCacheColumns", "true"));

    /** Compares every remembered value against the original evaluation. */
    static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.flatCacheColumns.verify");

    /** Counts, and prints a summary at shutdown; verification turns it on as well. */
    static final boolean METRICS = VERIFY || Boolean.getBoolean("bons_and_furious.flatCacheColumns.metrics");

    static {
        // The summary goes to stdout at shutdown, only when METRICS was on at class load.
        if (METRICS) Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(summary()),
                "Bons and Furious flat cache summary"));
    }

    /**
     * These counters grow only when METRICS is on, except MISMATCHED, which always counts.
     */
    public static final LongAdder SERVED = new LongAdder();
    public static final LongAdder COMPUTED = new LongAdder();
    public static final LongAdder UNTABLED = new LongAdder();
    public static final LongAdder COMPARED = new LongAdder();
    public static final LongAdder MISMATCHED = new LongAdder();
    public static final LongAdder TABLES = new LongAdder();
    /** Flat caches left to the original code because their function reads y or is not known. */
    public static final LongAdder KEPT = new LongAdder();
    /** Flat caches left to the original code because their marker is not known. */
    public static final LongAdder UNLINKED = new LongAdder();

    /** One audit result per noise router, dropped with the router. */
    private static final ConcurrentMap<NoiseRouter, World> WORLDS = new MapMaker().weakKeys().concurrencyLevel(8)
            .makeMap();
    /** Per thread, the last router looked up and its result, both held weakly. */
    private static final ThreadLocal<Object[]> LAST = ThreadLocal.withInitial(() -> new Object[2]);
    /**
     * Each of these messages is logged at most once per process.
     */
    private static volatile boolean noRouterSaid;
    private static volatile boolean unlinkedSaid;

    public static String summary() {
        return "Bons and Furious vanilla_flat_cache_outside_columns: served " + SERVED.sum()
                + ", computed " + COMPUTED.sum() + ", without a table " + UNTABLED.sum()
                + ", tables " + TABLES.sum() + ", flat caches left alone because their function reads y or is not known " + KEPT.sum()
                + ", without a known marker " + UNLINKED.sum()
                + ", compared " + COMPARED.sum() + ", differences " + MISMATCHED.sum();
    }

    private OutsideColumns() {}

    /** Throws any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // The cast is erased, so any throwable, checked ones included, propagates as it is. The
        // return type lets callers write "throw rethrow(t)".
        throw (T) t;
    }

    /** The audited world for a noise router, or null when the original code should run. */
    public static World world(NoiseRouter router) {
        if (!ACTIVE || router == null) return null;
        Object[] last = LAST.get();
        World w = null;
        // Per-thread fast path: the same router as last time skips the map. Both references are
        // weak, so this never keeps a router or World alive. A cleared World falls through to the
        // map.
        if (last[0] instanceof WeakReference<?> seen && seen.get() == router) {
            w = (World) ((WeakReference<?>) last[1]).get();
        }
        if (w == null) {
            w = WORLDS.get(router);
            if (w == null) {
                // Racing threads may each audit. Only the World that wins putIfAbsent is kept and
                // logged, so the message appears once per router.
                World made = new World(router);
                World raced = WORLDS.putIfAbsent(router, made);
                w = raced != null ? raced : made;
                if (raced == null) made.announce();
            }
            last[0] = new WeakReference<>(router);
            last[1] = new WeakReference<>(w);
        }
        // A refused or switched-off World stays in the map, so its router is never audited again.
        return w.ok ? w : null;
    }

    /** Set on flat caches once their origin is known. */
    public interface Flat {
        void bons$origin(Object flatCache);
    }

    /** Implemented by NoiseChunk: the audited world and the state of the chunk being filled. */
    public interface Chunk {
        World bons$outsideWorld();
        boolean bons$outsideWrapping();
        boolean bons$outsideDecided();
        int bons$outsideCells();
    }

    /** What the audit found for one noise router. */
    public static final class World {

        /**
         * Cleared by differs() and never set again for this World.
         */
        volatile boolean ok;
        /** Comparisons left before sampled comparison starts. Unsynchronized. */
        volatile int canary = CANARY;
        /** The flat_cache markers whose function reads x and z alone. Read-only after construction. */
        private final IdentityHashMap<Object, Boolean> tabled = new IdentityHashMap<>();
        private final String refusal;
        private final int kept;

        World(NoiseRouter router) {
            int[] left = {0};
            String why;
            try {
                // Any throwable from the reflective audit, errors included, becomes a refusal
                // instead of propagating.
                why = audit(router, tabled, left);
            } catch (Throwable t) {
                why = "check failed: " + t;
            }
            // On refusal, partial results are dropped, so tables() answers false for every marker.
            if (why != null) tabled.clear();
            refusal = why;
            kept = left[0];
            // At least one tabled flat cache is also needed, otherwise the original code runs.
            ok = why == null && !tabled.isEmpty();
        }

        /** Logs the audit's outcome once per world generator. */
        void announce() {
            if (refusal != null) {
                LOGGER.info("Bons and Furious: vanilla_flat_cache_outside_columns keeps the original code for one world generator ({})", refusal);
            } else if (!tabled.isEmpty()) {
                LOGGER.info("Bons and Furious: vanilla_flat_cache_outside_columns remembers columns outside the grid for one world generator: {} of its {} flat caches read x and z alone{}", tabled.size(), tabled.size() + kept,
                        kept == 0 ? "" : "; the other " + kept + " read y or hold a cell marker and keep the original code");
            } else if (kept > 0) {
                LOGGER.info("Bons and Furious: vanilla_flat_cache_outside_columns keeps the original code for one world generator (none of its {} flat caches reads x and z alone)", kept);
            }
        }

        public boolean ok() { return ok; }

        boolean tables(Object marker) { return tabled.containsKey(marker); }

        void differs(double original, double served, int x, int z) {
            // Only the first difference switches the World off and logs.
            if (!ok) return;
            ok = false;
            LOGGER.warn("Bons and Furious: vanilla_flat_cache_outside_columns switched off for one world generator: a remembered column differed from the original evaluation at {},{} ({} vs {})",
                    x, z, original, served);
        }
    }

    /** The first Interpolated or CacheAllInCell marker found under {@code root}, or null. */
    private static String cellMarker(Object root) throws ReflectiveOperationException {
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        ArrayDeque<Object> todo = new ArrayDeque<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            Object o = todo.poll();
            // The identity set visits shared subtrees and cycles once.
            if (seen.put(o, Boolean.TRUE) != null) continue;
            if (o.getClass().getName().equals(MARKER)) {
                String type = markerType(o);
                // Other marker types, FlatCache included, are descended into, and the first cell
                // marker in breadth-first order is returned.
                if ("Interpolated".equals(type) || "CacheAllInCell".equals(type)) return type;
            }
            children(o, todo);
        }
        return null;
    }

    private static final String DFS = "net.minecraft.world.level.levelgen.DensityFunctions$";
    private static final String MARKER = DFS + "Marker";

    private static String markerType(Object marker) throws ReflectiveOperationException {
        for (Field f : DensityAudit.fields(marker.getClass())) {
            Object value = f.get(marker);
            // The first enum-valued field, in DensityAudit.fields order, names the marker type.
            if (value instanceof Enum<?> e) return e.name();
        }
        return null;
    }

    private static Object markerWrapped(Object marker) throws ReflectiveOperationException {
        for (Field f : DensityAudit.fields(marker.getClass())) {
            Object value = f.get(marker);
            // The first field holding a DensityFunction is the wrapped function.
            if (value instanceof DensityFunction d) return d;
        }
        return null;
    }

    /**
     * The first 256 serves per World are compared before sampling starts.
     */
    private static final int CANARY = 256;

    /**
     * Walks every density function of the router and records in {@code tabled} the flat_cache
     * markers whose function reads neither y nor a cell marker; the others are counted in
     * {@code kept[0]}. Returns null on success, or the reason the original code is kept.
     */
    static String audit(NoiseRouter router, IdentityHashMap<Object, Boolean> tabled, int[] kept)
            throws ReflectiveOperationException {
        List<Object> roots = new ArrayList<>();
        for (Field f : DensityAudit.fields(router.getClass())) {
            Object value = f.get(router);
            if (value instanceof DensityFunction) roots.add(value);
        }
        // A refusal string keeps the original code for the whole router.
        if (roots.isEmpty()) return "the noise router holds no density function";
        String unknown = DensityAudit.refusal(roots.toArray());
        if (unknown != null) return unknown;

        DensityAudit.Walk walk = new DensityAudit.Walk();
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        ArrayDeque<Object> todo = new ArrayDeque<>(roots);
        while (!todo.isEmpty()) {
            Object o = todo.poll();
            // A flat cache shared by several roots is audited and counted once.
            if (seen.put(o, Boolean.TRUE) != null) continue;

            if (o.getClass().getName().equals(MARKER) && "FlatCache".equals(markerType(o))) {
                Object wrapped = markerWrapped(o);
                if (wrapped == null) return "a flat_cache marker without a function";
                // All three checks must pass. Any failure counts the marker in kept[0] instead.
                if (walk.dependency(wrapped) == 0 && walk.clean(wrapped) && cellMarker(wrapped) == null) {
                    tabled.put(o, Boolean.TRUE);
                } else {
                    kept[0]++;
                }
            }
            // Tabled markers are descended into too, so flat caches nested inside them are
            // audited.
            children(o, todo);
        }
        return null;
    }

    private static void children(Object o, ArrayDeque<Object> out) throws ReflectiveOperationException {
        for (Field f : DensityAudit.fields(o.getClass())) {
            // Primitive fields cannot hold functions, so they are skipped before reading.
            if (f.getType().isPrimitive()) continue;
            Object value = f.get(o);
            add(out, value);
        }
    }

    private static void add(ArrayDeque<Object> out, Object v) {
        if (v == null) return;
        // Splines hold their coordinate functions, so they are queued even though they are not
        // DensityFunctions.
        if (v instanceof DensityFunction || v instanceof CubicSpline) out.add(v);
        else if (v instanceof Holder<?> h) {
            // Holders are unwrapped, and only a DensityFunction inside is queued.
            Object contained = h.value();
            if (contained instanceof DensityFunction) out.add(contained);
        } else if (v instanceof List<?> l) for (Object e : l) add(out, e);
        // A spline Coordinate is not a DensityFunction but holds one, so it is descended into too.
        else if (v.getClass().getName().equals(DFS + "Spline$Coordinate")) out.add(v);
    }

    /** A small open-addressed table of remembered columns for one flat cache of one chunk. */
    public static final class Table {
        /**
         * Zero slots and no world, so only this object's identity carries meaning.
         */
        public static final Table NONE = new Table(null, 0);
        public final World world;
        private final int mask;
        private final int[] xs;
        private final int[] zs;
        private final double[] values;
        /** One bit per filled slot; slots never exceed 64. */
        private long used;
        private int served;

        Table(World world, int slots) {
            this.world = world;
            // slots must be a power of two no larger than 64; for example, 64 gives mask 63.
            mask = slots - 1;
            xs = new int[slots];
            zs = new int[slots];
            values = new double[slots];
        }

        public int slot(int x, int z) {
            // Multiplicative hash of both coordinates, folded before masking.
            int h = x * 0x9E3779B1 + z * 0x85EBCA6B;
            return (h ^ h >>> 15) & mask;
        }

        public boolean has(int slot, int x, int z) {
            // The used bit is needed because arrays start at zero, so column 0,0 would otherwise
            // look present.
            return (used >>> slot & 1L) != 0L && xs[slot] == x && zs[slot] == z;
        }

        public double value(int slot) { return values[slot]; }

        /**
         * There is one column per slot and no probing. A colliding column overwrites the slot, and
         * has() then rejects the old coordinates.
         */
        public void put(int slot, int x, int z, double value) {
            xs[slot] = x;
            zs[slot] = z;
            values[slot] = value;
            // slot is at most 63, so the shift stays within the long.
            used |= 1L << slot;
        }

        /** Whether this serve should be compared against the original evaluation. */
        public boolean compare() {
            if (VERIFY) return true;
            World w = world;
            // The first CANARY serves across all tables of one World are compared.
            if (w.canary > 0) {
                w.canary--;
                return true;
            }
            // Afterwards, every 4096th serve of this table is compared: the 4096th, the 8192nd,
            // and so on.
            return (++served & 0xfff) == 0;
        }
    }

    /**
     * The table for one flat cache of a chunk: null while the chunk has not decided yet,
     * {@link Table#NONE} when the original code runs.
     */
    public static Table table(Object noiseChunk, boolean fromRouter, boolean linked, boolean markerTabled) {
        if (!ACTIVE || !fromRouter || !(noiseChunk instanceof Chunk c)) return Table.NONE;
        if (!c.bons$outsideDecided()) return null;
        World w = c.bons$outsideWorld();
        if (w == null || !w.ok) return Table.NONE;
        if (!linked) {
            if (METRICS) UNLINKED.increment();
            if (!unlinkedSaid) {
                unlinkedSaid = true;
                LOGGER.info("Bons and Furious: vanilla_flat_cache_outside_columns keeps the original code for flat caches whose marker is not known (another mod maps flat_cache markers itself)");
            }
            return Table.NONE;
        }
        if (!markerTabled) {
            if (METRICS) KEPT.increment();
            return Table.NONE;
        }
        if (METRICS) TABLES.increment();
        // One cell or fewer gets 8 slots, otherwise 64, both powers of two within Table's 64-slot
        // limit.
        return new Table(w, c.bons$outsideCells() <= 1 ? 8 : 64);
    }

    public static boolean tabled(Object noiseChunk, Object marker) {
        if (noiseChunk instanceof Chunk c) {
            // A refused World has an empty set, so it tables no marker.
            World w = c.bons$outsideWorld();
            return w != null && w.tables(marker);
        }
        return false;
    }

    public static void noBracket() {
        if (ACTIVE && !noRouterSaid) {
            noRouterSaid = true;
            LOGGER.info("Bons and Furious: vanilla_flat_cache_outside_columns keeps the original code: another mod changes the call that wraps the noise router in NoiseChunk's constructor");
        }
    }

    public static void countServed() {
        if (METRICS) SERVED.increment();
    }

    public static void countComputed() {
        if (METRICS) COMPUTED.increment();
    }

    public static void countUntabled() {
        if (METRICS) UNTABLED.increment();
    }

    /** Checks a remembered value against the original one and returns the original. */
    public static double compared(Table table, double served, double original, int x, int z) {
        if (METRICS) COMPARED.increment();
        // Raw bits are compared, so -0.0 against 0.0 is a difference, and a NaN matches only the
        // same NaN bits.
        if (Double.doubleToRawLongBits(served) != Double.doubleToRawLongBits(original)) {
            // MISMATCHED is counted whether or not METRICS is on.
            MISMATCHED.increment();
            table.world.differs(original, served, x, z);
        }
        // A compared serve always yields the original evaluation, even when it differs.
        return original;
    }
}
