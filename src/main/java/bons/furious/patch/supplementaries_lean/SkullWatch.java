package bons.furious.patch.supplementaries_lean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.LoadingModList;

import org.slf4j.Logger;

/* Skips the 64-block look ray from a player to an enderman skull when the segment provably cannot
   touch the skull's cell and every chunk column it crosses is loaded; the skip returns a miss at the
   ray's end. Enabled by default; disable with
   -Dbons_and_furious.supplementariesSkullWatchPrecheck=false. Shadow mode
   (-Dbons_and_furious.supplementariesSkullWatchPrecheck.shadow=true) runs the real pick next to the
   skip and counts disagreements (a block hit on the skull). */

public final class SkullWatch {
    private SkullWatch() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.supplementariesSkullWatchPrecheck", "true"));

    // Shadow verification (off by default).
    public static final boolean SHADOW =
        Boolean.getBoolean("bons_and_furious.supplementariesSkullWatchPrecheck.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong SKIPPED = new AtomicLong();
    public static final AtomicLong REAL = new AtomicLong();

    // Widening of the segment at both ends, as a fraction of its length.
    static final double WALK_EXTENSION = 1.0e-7;
    // Widening of cell and chunk bounds, in blocks.
    static final double CELL_MARGIN = 1.0e-4;

    private static volatile boolean announced;

    /** Whether a ship mod is installed. If the mod list cannot be read, answers true (stand aside). */
    private static final class Ships {
        static final boolean PRESENT = present();

        private static boolean present() {
            String by;
            try {
                var list = LoadingModList.get();
                if (list == null) return true;
                by = list.getModFileById("valkyrienskies") != null ? "Valkyrien Skies"
                    : list.getModFileById("sable") != null ? "Sable" : null;
                if (by != null) LOGGER.info("Bons and Furious: supplementaries_skull_watch_precheck stands aside: {} is installed (its ship-aware ray casts)", by);
            } catch (Throwable t) {
                return true;
            }
            return by != null;
        }
    }

    /* Wraps the pick; {@code original} runs the real ray cast. */
    public static HitResult pick(Player player, double distance, float partialTicks, boolean fluids,
                                 Operation<HitResult> original, Level level, BlockPos skull) {
        if (!enabled || distance != 64.0D || partialTicks != 1.0F || fluids || level == null || level.isClientSide) {
            return original.call(player, distance, partialTicks, fluids);
        }
        if (Ships.PRESENT) {
            return original.call(player, distance, partialTicks, fluids);
        }

        Vec3 eye = player.getEyePosition(partialTicks);
        Vec3 view = player.getViewVector(partialTicks);
        Vec3 end = eye.add(view.x * distance, view.y * distance, view.z * distance);
        if (eye.equals(end) || mayTouchCell(eye, end, skull) || BlockPos.containing(end).equals(skull)
            || !columnsLoaded(level.getChunkSource(), eye, end)) {
            REAL.incrementAndGet();
            return original.call(player, distance, partialTicks, fluids);
        }

        if (SHADOW) {
            HitResult real = original.call(player, distance, partialTicks, fluids);
            SHADOW_CHECKS.incrementAndGet();
            if (real instanceof BlockHitResult hit && hit.getBlockPos().equals(skull)) {
                long m = SHADOW_MISMATCHES.incrementAndGet();
                if (m <= 20) LOGGER.warn("Bons and Furious: supplementaries_skull_watch_precheck shadow mismatch #{}: skull {} eye {} end {} hit {}",
                    m, skull, eye, end, real.getLocation());
            }
            return real;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: supplementaries_skull_watch_precheck applies (enderman skulls skip a player's 64-block look ray that cannot reach them)");
        }
        SKIPPED.incrementAndGet();
        return BlockHitResult.miss(end, Direction.getNearest(view.x, view.y, view.z), BlockPos.containing(end));
    }

    /** Slab test: whether the widened segment may touch the widened cell at {@code pos}. */
    public static boolean mayTouchCell(Vec3 from, Vec3 to, BlockPos pos) {
        double t0 = -WALK_EXTENSION;
        double t1 = 1.0D + WALK_EXTENSION;
        double[] range = {t0, t1};
        return slab(from.x, to.x - from.x, pos.getX() - CELL_MARGIN, pos.getX() + 1.0D + CELL_MARGIN, range)
            && slab(from.y, to.y - from.y, pos.getY() - CELL_MARGIN, pos.getY() + 1.0D + CELL_MARGIN, range)
            && slab(from.z, to.z - from.z, pos.getZ() - CELL_MARGIN, pos.getZ() + 1.0D + CELL_MARGIN, range);
    }

    private static boolean slab(double start, double delta, double lo, double hi, double[] range) {
        if (delta == 0.0D) return start >= lo && start <= hi;
        double a = (lo - start) / delta;
        double b = (hi - start) / delta;
        if (a > b) { double s = a; a = b; b = s; }
        if (a > range[0]) range[0] = a;
        if (b < range[1]) range[1] = b;
        return range[0] <= range[1];
    }

    /** Whether every chunk column the widened segment can cross is loaded. */
    public static boolean columnsLoaded(ChunkSource chunks, Vec3 from, Vec3 to) {
        double ax = from.x - WALK_EXTENSION * (to.x - from.x);
        double az = from.z - WALK_EXTENSION * (to.z - from.z);
        double bx = to.x + WALK_EXTENSION * (to.x - from.x);
        double bz = to.z + WALK_EXTENSION * (to.z - from.z);
        double sx = bx - ax;
        double sz = bz - az;
        int cx0 = (int) Math.floor((Math.min(ax, bx) - CELL_MARGIN) / 16.0D);
        int cx1 = (int) Math.floor((Math.max(ax, bx) + CELL_MARGIN) / 16.0D);
        for (int cx = cx0; cx <= cx1; cx++) {
            double x0 = cx * 16.0D - CELL_MARGIN;
            double x1 = cx * 16.0D + 16.0D + CELL_MARGIN;
            // Parameter range of the segment inside this chunk column's x span.
            double ta = 0.0D;
            double tb = 1.0D;
            if (sx != 0.0D) {
                double a = (x0 - ax) / sx;
                double b = (x1 - ax) / sx;
                ta = Math.max(0.0D, Math.min(a, b));
                tb = Math.min(1.0D, Math.max(a, b));
                if (ta > tb) continue;
            } else if (ax < x0 || ax > x1) {
                continue;
            }
            double za = az + sz * ta;
            double zb = az + sz * tb;
            int cz0 = (int) Math.floor((Math.min(za, zb) - CELL_MARGIN) / 16.0D);
            int cz1 = (int) Math.floor((Math.max(za, zb) + CELL_MARGIN) / 16.0D);
            for (int cz = cz0; cz <= cz1; cz++) {
                if (chunks.getChunkNow(cx, cz) == null) return false;
            }
        }
        return true;
    }
}
