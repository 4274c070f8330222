package bons.furious.patch.structurify_height_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A per-thread, 4-way set-associative table (4096 sets, 16384 slots) that stands in for Structurify's terrain
 * height cache.
 *
 * <p>Entries are keyed by packed {@code (x, z)}, the heightmap type, the generator and random state by identity,
 * and the accessor through a {@link WeakReference}. The free height is stored; the occupied height is derived
 * from it as free minus one on first read. A lookup miss returns {@code null}.</p>
 *
 * <p>Gates: {@code -Dbons_and_furious.structurifyHeightCachePrimitive=false}, {@code .shadow} (also run
 * Structurify's own cache and warn on divergence), {@code .count} (hit/store counters).</p>
 */
public final class HeightTable {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Off: {@code -Dbons_and_furious.structurifyHeightCachePrimitive=false}. */
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.structurifyHeightCachePrimitive", "true"));

    /** Debug shadow: Structurify's own cache and our table on every call, warn on divergence. */
    public static final boolean SHADOW =
        Boolean.getBoolean("bons_and_furious.structurifyHeightCachePrimitive.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static final boolean COUNT =
        Boolean.getBoolean("bons_and_furious.structurifyHeightCachePrimitive.count");
    public static final AtomicLong HITS = new AtomicLong();
    public static final AtomicLong STORES = new AtomicLong();

    private static volatile boolean announced;

    private HeightTable() {
    }

    /** One column per slot; 4-way set-associative over 4096 sets. */
    static final int WAYS = 4;
    static final int SETS = 4096;
    static final int SLOTS = WAYS * SETS;

    /**
     * A per-thread table; arrays plus a tick for LRU. Generator and random are held by identity, coordinates
     * packed by {@link #pack(int, int)}, the accessor behind a weak reference.
     */
    static final class Table {
        final long[] xz = new long[SLOTS];
        final byte[] type = new byte[SLOTS];
        final Object[] generator = new Object[SLOTS]; // ChunkGenerator, by identity
        final Object[] random = new Object[SLOTS]; // RandomState, by identity
        /**
         * Generic arrays cannot be created directly, so this is an unchecked raw array.
         */
        final WeakReference<LevelHeightAccessor>[] accessor = new WeakReference[SLOTS];
        final Integer[] free = new Integer[SLOTS]; // first free height
        final Integer[] occupied = new Integer[SLOTS]; // occupied height; null = not derived yet
        final int[] used = new int[SLOTS]; // LRU tick of the last hit
        int clock; // thread-confined tick; plain writes are fine
        // Last stored accessor's weak ref, so a stable accessor is not re-wrapped per store.
        WeakReference<LevelHeightAccessor> lastRef;
    }

    /**
     * Each thread has its own table, so no field is synchronized.
     */
    private static final ThreadLocal<Table> TABLES = ThreadLocal.withInitial(Table::new);

    /** Packs x into the high and z into the low 32 bits. */
    static long pack(int x, int z) {
        // Masking z stops a negative z from sign-extending over x: pack(1, -1) is
        // 0x00000001_FFFFFFFF.
        return ((long) x << 32) | ((long) z & 0xFFFFFFFFL);
    }

    /** Computes the set origin = {@code set * WAYS}. */
    static int set(int x, int z, int t) {
        // The type takes part in the hash, so different heightmap types for one column spread over
        // different sets.
        int h = x * (int) 0x9E3779B1 + z * (int) 0x85EBCA77 + t * (int) 0xC2B2AE3D;
        h ^= h >>> 15;
        h *= (int) 0x2C1B3C6D;
        h ^= h >>> 13;
        // SETS is a power of two, so the mask picks a set in [0, 4095]. Multiplying by WAYS gives
        // its first slot, from 0 to 16380.
        return (h & (SETS - 1)) * WAYS;
    }

    /**
     * Searches the ways from {@code base} and returns the matching slot, or -1 if none matches
     * {@code key}/{@code type}/{@code generator}/{@code random}/{@code accessor}.
     */
    static int find(Table tb, ChunkGenerator generator, long key, int t, LevelHeightAccessor accessor, RandomState random, int base) {
        // Identity for generator/random, then the weak accessor
        for (int i = base, end = base + WAYS; i < end; i++) {
            if (tb.xz[i] == key && tb.type[i] == t && tb.generator[i] == generator && tb.random[i] == random) {
                WeakReference<LevelHeightAccessor> ref = tb.accessor[i];
                // A collected accessor reads as null and never matches, because callers pass a
                // non-null accessor.
                if (ref != null && ref.get() == accessor)
                    return i;
            }
        }
        return -1;
    }

    private static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: structurify_height_cache_primitive applies (Structurify's terrain height cache uses a primitive per-thread table){}", (SHADOW ? " - shadow verification on" : ""));
        }
    }

    public static Integer lookupFree(ChunkGenerator generator, int x, int z, Heightmap.Types type, LevelHeightAccessor accessor, RandomState random, Operation<Integer> original) {
        if (!enabled || accessor == null || type == null)
            return original.call(generator, x, z, type, accessor, random);
        Table tb = TABLES.get();
        // Ordinals are shifted by one so that type 0 marks a slot that was never written.
        int t = type.ordinal() + 1;
        int base = set(x, z, t);
        int i = find(tb, generator, pack(x, z), t, accessor, random, base);
        // On a miss the original cache is not consulted; null is returned.
        if (i < 0)
            return null; // miss
        // Stamped with a fresh tick so LRU eviction in store spares this slot.
        tb.used[i] = ++tb.clock;
        Integer f = tb.free[i];
        if (COUNT)
            HITS.incrementAndGet();
        if (SHADOW)
            shadow(original.call(generator, x, z, type, accessor, random), f, "free", x, z);
        return f;
    }

    public static Integer lookupOccupied(ChunkGenerator generator, int x, int z, Heightmap.Types type, LevelHeightAccessor accessor, RandomState random, Operation<Integer> original) {
        if (!enabled || accessor == null || type == null)
            return original.call(generator, x, z, type, accessor, random);
        Table tb = TABLES.get();
        int t = type.ordinal() + 1;
        int base = set(x, z, t);
        int i = find(tb, generator, pack(x, z), t, accessor, random, base);
        if (i < 0)
            return null; // miss
        tb.used[i] = ++tb.clock;
        Integer o = tb.occupied[i];
        // The free height is never null here, because only store gives a slot a non-zero type and
        // it sets the free height in the same step. Free 64 gives occupied 63.
        if (o == null)
            tb.occupied[i] = o = tb.free[i] - 1; // the occupied height is the free height minus one, computed once per slot
        if (COUNT)
            HITS.incrementAndGet();
        if (SHADOW)
            shadow(original.call(generator, x, z, type, accessor, random), o, "occupied", x, z);
        return o;
    }

    public static void storeFree(ChunkGenerator generator, int x, int z, Heightmap.Types type, LevelHeightAccessor accessor, RandomState random, int height, Operation<Void> original) {
        if (!enabled || accessor == null || type == null) {
            original.call(generator, x, z, type, accessor, random, height);
            return;
        }
        store(generator, x, z, type, accessor, random, height);
        // In shadow mode the original store runs as well, so Structurify's cache holds values to
        // compare against.
        if (SHADOW)
            original.call(generator, x, z, type, accessor, random, height);
    }

    public static void storeOccupied(ChunkGenerator generator, int x, int z, Heightmap.Types type, LevelHeightAccessor accessor, RandomState random, int height, Operation<Void> original) {
        if (!enabled || accessor == null || type == null) {
            original.call(generator, x, z, type, accessor, random, height);
            return;
        }
        // stored as the free height: occupied + 1
        store(generator, x, z, type, accessor, random, height + 1);
        if (SHADOW)
            original.call(generator, x, z, type, accessor, random, height);
    }

    /**
     * Stores a free height, reusing the matching slot, else an empty or dead slot of the set, else the least
     * recently used one.
     */
    static void store(ChunkGenerator generator, int x, int z, Heightmap.Types type, LevelHeightAccessor accessor, RandomState random, int f) {
        announce();
        Table tb = TABLES.get();
        int t = type.ordinal() + 1;
        long key = pack(x, z);
        int base = set(x, z, t);
        int i = find(tb, generator, key, t, accessor, random, base);
        if (i < 0) {
            // No matching slot: take an empty or dead way, else the way with the oldest tick.
            i = base;
            // i defaults to the first way. Ticks only grow, so the way with the largest age has
            // the oldest tick.
            int oldest = -1;
            for (int w = base, end = base + WAYS; w < end; w++) {
                WeakReference<LevelHeightAccessor> held = tb.accessor[w];
                // Type 0, no reference or a collected accessor means the way holds nothing live.
                if (tb.type[w] == 0 || held == null || held.get() == null) {
                    i = w; // empty / cleared / collected column: nothing to evict
                    break;
                }
                int age = tb.clock - tb.used[w];
                if (age > oldest) {
                    oldest = age;
                    i = w;
                }
            }
        }
        WeakReference<LevelHeightAccessor> ref = tb.lastRef;
        // Reuses the last reference when the accessor is unchanged, saving an allocation per
        // store.
        if (ref == null || ref.get() != accessor)
            tb.lastRef = ref = new WeakReference<>(accessor);
        // Whole-slot overwrite; the occupied height is derived again on the next read.
        tb.xz[i] = key;
        tb.type[i] = (byte) t;
        tb.generator[i] = generator;
        tb.random[i] = random;
        tb.accessor[i] = ref;
        tb.free[i] = f;
        // Clearing the derived occupied height keeps a value from the old free height from being
        // served.
        tb.occupied[i] = null;
        tb.used[i] = ++tb.clock;
        if (COUNT)
            STORES.incrementAndGet();
    }

    private static void shadow(Integer structurify, Integer ours, String what, int x, int z) {
        // A null from Structurify is not counted as a check.
        if (structurify == null)
            return; // Structurify answered null: nothing comparable
        SHADOW_CHECKS.incrementAndGet();
        if (!structurify.equals(ours)) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            if (m <= 20)
                LOGGER.warn("Bons and Furious: structurify_height_cache_primitive shadow mismatch #{} ({} height at {}, {}): Structurify {} vs table {}", m, what, x, z, structurify, ours);
        }
    }

    /** Drop this thread's table. */
    public static void clearThisThread() {
        // The next call on this thread creates a fresh empty table.
        TABLES.remove();
    }
}
