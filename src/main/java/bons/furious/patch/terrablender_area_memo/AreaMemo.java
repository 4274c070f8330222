package bons.furious.patch.terrablender_area_memo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Per-thread memo of TerraBlender's {@code Area.get(x, z)} answers, keyed by a memo id per Area
 * instance and the cell. Each thread keeps a fixed-size table in which a new answer overwrites
 * whatever shared its slot, so the memo stays bounded and needs no locking.
 */
public final class AreaMemo {

    /** On unless {@code -Dbons_and_furious.terrablenderAreaMemo=false}. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.terrablenderAreaMemo", "true"));

    private static final int SIZE = 1 << 12;
    private static final int MASK = SIZE - 1;
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final ThreadLocal<Table> TABLES = ThreadLocal.withInitial(Table::new);

    /** Slots of one thread; an id of 0 marks an empty slot. */
    private static final class Table {
        final int[] id = new int[SIZE];
        final int[] x = new int[SIZE];
        final int[] z = new int[SIZE];
        final int[] value = new int[SIZE];
    }

    private AreaMemo() {}

    /** A distinct non-zero id for one Area instance. */
    public static int newId() {
        int id;
        do {
            id = IDS.incrementAndGet();
        } while (id == 0);
        return id;
    }

    private static int slot(int id, int x, int z) {
        int h = id * 0x9E3779B9 + x * 0x85EBCA6B + z * 0xC2B2AE35;
        return (h ^ (h >>> 16)) & MASK;
    }

    /** The answer kept for this Area and cell on this thread, or {@link Long#MIN_VALUE} on a miss. */
    public static long lookup(int id, int x, int z) {
        Table t = TABLES.get();
        int i = slot(id, x, z);
        return t.id[i] == id && t.x[i] == x && t.z[i] == z ? t.value[i] : Long.MIN_VALUE;
    }

    /** Keeps an answer for this Area and cell on this thread, overwriting its slot. */
    public static void keep(int id, int x, int z, int value) {
        Table t = TABLES.get();
        int i = slot(id, x, z);
        t.id[i] = id;
        t.x[i] = x;
        t.z[i] = z;
        t.value[i] = value;
    }
}
