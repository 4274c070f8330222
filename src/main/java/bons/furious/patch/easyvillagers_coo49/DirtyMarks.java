package bons.furious.patch.easyvillagers_coo49;

import bons.pure.config.PureConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Easy Villagers block entities mark themselves changed only once
 * every {@code easyvillagers_dirty_mark_interval} game ticks, each block
 * on its own offset within the interval.
 */
public final class DirtyMarks {
    /** Config key of the interval. */
    public static final String KEY = "easyvillagers_dirty_mark_interval";

    /** Rolled toggle: {@code bons_and_furious.easyvillagersDirtyMarkInterval}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.easyvillagersDirtyMarkInterval", "true"));

    /** Idle marks let through. */
    public static long marked;

    /** Idle marks declined. */
    public static long skipped;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static volatile boolean announced;

    private DirtyMarks() {}

    /** Lazy holder: the interval is read from the config on first use. */
    private static final class Interval {
        /**
         * Read once, on first use; later config changes are not seen until restart.
         */
        static final int N = PureConfig.intValue(KEY, 20, 1, 200);
    }

    /** The configured interval. */
    public static int interval() {
        return Interval.N;
    }

    /**
     * Whether the block entity should mark itself changed now: always when
     * disabled, without a level or with an interval of one, otherwise only
     * on its due tick.
     */
    public static boolean mark(BlockEntity be) {
        if (!enabled) return true;
        Level level = be.getLevel();
        int n = Interval.N;
        // A block entity not yet in a level, or an interval of one, marks on every call.
        if (level == null || n <= 1) return true;
        if (markTick(level.getGameTime(), be.getBlockPos(), n)) {
            marked++;
            return true;
        }
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {}: Easy Villagers blocks mark themselves changed every {} ticks while idle (each with its own offset)", KEY, n);
        }
        return false;
    }

    /**
     * Whether this block's mark is due on {@code gameTime} for an interval
     * of {@code n}, with the block's offset as {@link #offset} computes it.
     */
    public static boolean markTick(long gameTime, BlockPos pos, int n) {
        // Due when gameTime plus offset is a multiple of n. For example, with n 20 and offset 7,
        // the mark is due at ticks 13, 33, 53 and so on. floorMod keeps the test correct for
        // negative sums.
        return Math.floorMod(gameTime + offset(pos, n), (long) n) == 0;
    }

    /**
     * The block's phase within the interval: a multiply-xorshift hash of
     * the packed position, so nearby blocks spread over different ticks.
     */
    public static int offset(BlockPos pos, int n) {
        long p = pos.asLong();
        // Folds the 64-bit packed position into 32 bits before multiplying. The int multiply is
        // meant to wrap on overflow.
        int h = (int) (p ^ (p >>> 32)) * 0x9E3779B9;
        // h may be negative; floorMod keeps the offset in 0..n-1.
        return Math.floorMod(h ^ (h >>> 16), n);
    }
}
