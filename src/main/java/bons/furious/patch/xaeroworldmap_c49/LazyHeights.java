package bons.furious.patch.xaeroworldmap_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;

import xaero.map.misc.ConsistentBitArray;

/**
 * Backs the {@code xaeroworldmap_lazy_tile_heights} patch: World Map tile textures share one empty
 * 13-bit, 4096-entry {@link ConsistentBitArray} height table until they get a height, after which
 * they get a private table from {@link #fresh()} or {@link #fresh(long[])}.
 *
 * With {@code -Dbons_and_furious.xaeroworldmapLazyTileHeights.shadow=true} the shared table is
 * checked for non-zero values at every hand-over of a private table.
 */
public final class LazyHeights {

    /** Private tables handed out by fresh. */
    public static final AtomicLong PRIVATISED = new AtomicLong();
    /** Times the shadow check scanned the shared table. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Times the shadow check found the shared table dirty. Expected 0. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /**
     * Times create returned the shared table instead of building a new one.
     */
    public static final AtomicLong SHARED_HANDED = new AtomicLong();

    /** The one empty table every tile shares until it gets a height. */
    public static final ConsistentBitArray SHARED = new ConsistentBitArray(13, 4096);

    private static volatile boolean announced;
    /**
     * Only a value of "false", in any case, turns the patch off; an unset property or any other
     * value leaves it on.
     */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.xaeroworldmapLazyTileHeights", "true"));
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.xaeroworldmapLazyTileHeights.shadow");

    private LazyHeights() {}

    /** Wraps a ConsistentBitArray construction: 13-bit tables of 4096 entries get the shared table. */
    public static ConsistentBitArray create(int bitSize, int size, Operation<ConsistentBitArray> original) {
        // Only the 13-bit, 4096-entry shape is shared. Other shapes, and every call while
        // disabled, get their own table from the original construction.
        if (!enabled || bitSize != 13 || size != 4096) return original.call(bitSize, size);
        // The unlocked read only skips the call; announce checks again under its lock, so the
        // message is logged once.
        if (!announced) announce();
        SHARED_HANDED.incrementAndGet();
        return SHARED;
    }

    /** Hands out a private empty table. */
    public static ConsistentBitArray fresh() {
        PRIVATISED.incrementAndGet();
        if (SHADOW) check();
        return new ConsistentBitArray(13, 4096);
    }

    /**
     * Hands out a private table holding the given data: a 1024-long array is used as the table
     * directly, anything else goes through setData on a new empty table.
     */
    public static ConsistentBitArray fresh(long[] blockLevels) {
        PRIVATISED.incrementAndGet();
        if (SHADOW) check();
        // Only an array of exactly 1024 longs becomes the table's storage. A null or any other
        // length is handed to setData on a new empty table.
        if (blockLevels == null || blockLevels.length != 1024) {
            ConsistentBitArray bitArray = new ConsistentBitArray(13, 4096);
            bitArray.setData(blockLevels);
            return bitArray;
        }
        return new ConsistentBitArray(13, 4096, blockLevels);
    }

    /** Counts a shadow check and warns, at most 20 times, if the shared table holds a non-zero value. */
    private static void check() {
        SHADOW_CHECKS.incrementAndGet();
        long[] data = SHARED.getData();
        for (long datum : data) {
            if (datum != 0) {
                // The counter keeps rising past 20; only the logging stops.
                if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                    LogManager.getLogger("Bons and Furious").warn("Bons and Furious: xaeroworldmap_lazy_tile_heights shadow mismatch: the shared zero height table holds a non-zero value");
                }
                // One non-zero value settles it, so each check adds at most one mismatch.
                return;
            }
        }
    }

    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: xaeroworldmap_lazy_tile_heights applies (World Map tile textures share one empty height table until they get a height)" + (SHADOW ? " [shadow mode: the shared table is checked at every hand-over]" : ""));
    }
}
