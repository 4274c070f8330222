package bons.furious.patch.skyarena_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.jrdemiurge.skyarena.block.entity.AltarBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reuses a Sky Arena altar's spawn-square sweep for a bounded number of
 * ticks ({@code skyarena_spawn_scan_cache_ticks}, default 20, at least 1).
 *
 * <p>The kept sweep is keyed by level, center, spawn radius and the water
 * flag, so a change to any of them sweeps again at once. The player-distance
 * filter is applied afresh on every call.
 */
public final class SkyarenaSpawnCache {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Component id, also the config key of the window length. */
    public static final String KEY = "skyarena_spawn_scan_cache_ticks";

    /** Served gate, read on every call. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.skyarenaSpawnScanCacheTicks", "true"));

    /** Shadow mode: the original method runs as well and disagreements are
     *  counted and logged; the cached answer is still returned. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.skyarenaSpawnScanCacheTicks.shadow");

    /** Shadow comparisons made / found different. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Sweeps actually taken / reused. */
    public static final AtomicLong SWEEPS = new AtomicLong();
    public static final AtomicLong REUSED = new AtomicLong();

    private static volatile boolean announced;

    /** Holds the configured window length, read on first use. */
    private static final class Window {
        /**
         * The window is read when Window is first touched. A value of 0 is allowed here, but
         * callers use Math.max(TICKS, 1), so 0 acts as 1.
         */
        static final int TICKS = PureConfig.intValue(KEY, 20, 0, 1200);
    }

    private SkyarenaSpawnCache() {
    }

    /** The configured, clamped window length. */
    public static int ticks() {
        return Window.TICKS;
    }

    /** A kept sweep: the square centers that passed every spawn check
     *  except player distance, in the walk's own order. */
    static final class Sweep {

        final Level level;
        final BlockPos center;
        final boolean water;
        final int radius;
        final long tick;
        final BlockPos[] columns;

        Sweep(Level level, BlockPos center, boolean water, int radius, long tick, BlockPos[] columns) {
            this.level = level;
            this.center = center;
            this.water = water;
            this.radius = radius;
            this.tick = tick;
            this.columns = columns;
        }
    }

    /**
     * The patched spawn-square query. Falls back to the original when the
     * patch is off, the altar carries no memo slot, or level or center is
     * missing.
     */
    public static List<BlockPos> answer(AltarBlockEntity be, Level level, BlockPos center, Player player, Operation<List<BlockPos>> original) {
        if (!enabled || !(be instanceof SkyarenaCoo49MemoHolder holder)
                || level == null || center == null) {
            return original.call(be, level, center, player);
        }
        final long now = level.getGameTime();
        final boolean water = be.isAllowWaterAndAirSpawn();
        final int radius = be.getMobSpawnRadius();
        // A memo of any other type counts as no sweep.
        Sweep s = holder.bons$skyarenaCoo49Memo() instanceof Sweep k ? k : null;
        // The level is compared by identity. now < s.tick forces a new sweep if game time goes
        // backwards. With a window of 20, a sweep taken at tick 100 serves ticks 100 to 119, and
        // tick 120 sweeps again.
        if (s == null
                || s.level != level
                || s.water != water
                || s.radius != radius
                || !s.center.equals(center)
                || now < s.tick
                || now - s.tick >= Math.max(Window.TICKS, 1)) {
            // The center is stored immutable, so a mutable position passed in and changed later
            // cannot alter the key used by equals.
            s = new Sweep(level, center.immutable(), water, radius, now, columns(level, center, water, radius));
            holder.bons$skyarenaCoo49SetMemo(s);
            SWEEPS.incrementAndGet();
        } else {
            REUSED.incrementAndGet();
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Sky Arena altars reuse their spawn-square "
                    + "sweep for {} tick(s))", KEY, Math.max(Window.TICKS, 1));
        }
        // Players move between calls, so the distance filter runs on every call. It keeps squares
        // strictly farther than d. For d = 8, a square at distSqr 64 is dropped and one at 65 is
        // kept. distSqr includes the height difference.
        final int d = be.getSpawnDistanceFromPlayer();
        List<BlockPos> out = new ArrayList<>();
        // The output keeps the sweep's walk order, which the shadow List.equals comparison depends
        // on.
        for (BlockPos p : s.columns) {
            if (player.blockPosition().distSqr(p) > d * d) {
                out.add(p);
            }
        }
        if (SHADOW) {
            // Shadow mode runs the original sweep on every call as well, so it costs both sweeps.
            final List<BlockPos> stock = original.call(be, level, center, player);
            SHADOW_CHECKS.incrementAndGet();
            if (!out.equals(stock)) {
                final long n = SHADOW_MISMATCHES.incrementAndGet();
                if (n <= 20) {
                    LOGGER.warn("Bons and Furious: {} shadow: kept sweep from tick {} answers {} "
                            + "squares, a fresh sweep {} (tick {})",
                            KEY, s.tick, out.size(), stock.size(), now);
                }
            }
        }
        return out;
    }

    /**
     * The sweep: every square within the radius circle around the center
     * whose spawn column is clear - on land also with a solid block below,
     * with water allowed by collision shape alone.
     */
    static BlockPos[] columns(Level level, BlockPos center, boolean water, int r) {
        final List<BlockPos> valid = new ArrayList<>();
        // One mutable position is reused for every probe. Kept squares are copied into new
        // BlockPos objects.
        final BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        final int cx = center.getX();
        final int cy = center.getY();
        final int cz = center.getZ();
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                // Only squares inside the circle are kept. For r = 2 that is 13 of the 25 squares
                // in the 5x5 box.
                if (x * x + z * z > r * r) continue;
                final int px = cx + x;
                final int pz = cz + z;
                final boolean ok;
                // On land a square needs three clear blocks upward, four clear horizontal
                // neighbours at foot level, and a non-empty block below.
                if (!water) {
                    ok = level.isEmptyBlock(m.set(px, cy, pz))
                            && level.isEmptyBlock(m.set(px, cy + 1, pz))
                            && level.isEmptyBlock(m.set(px, cy + 2, pz))
                            && level.isEmptyBlock(m.set(px, cy, pz - 1))
                            && level.isEmptyBlock(m.set(px, cy, pz + 1))
                            && level.isEmptyBlock(m.set(px + 1, cy, pz))
                            && level.isEmptyBlock(m.set(px - 1, cy, pz))
                            && !level.isEmptyBlock(m.set(px, cy - 1, pz));
                } else {
                    // With water allowed, only empty collision shapes are required and no floor is
                    // needed, so fluids and non-colliding blocks pass.
                    ok = SkyarenaSpawnScan.open(level, m.set(px, cy, pz))
                            && SkyarenaSpawnScan.open(level, m.set(px, cy + 1, pz))
                            && SkyarenaSpawnScan.open(level, m.set(px, cy + 2, pz))
                            && SkyarenaSpawnScan.open(level, m.set(px, cy, pz - 1))
                            && SkyarenaSpawnScan.open(level, m.set(px, cy, pz + 1))
                            && SkyarenaSpawnScan.open(level, m.set(px + 1, cy, pz))
                            && SkyarenaSpawnScan.open(level, m.set(px - 1, cy, pz));
                }
                if (ok) valid.add(new BlockPos(px, cy, pz));
            }
        }
        return valid.toArray(BlockPos[]::new);
    }

}
