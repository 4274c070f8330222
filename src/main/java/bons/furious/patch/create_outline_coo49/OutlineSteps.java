package bons.furious.patch.create_outline_coo49;

import com.simibubi.create.foundation.block.IHaveBigOutline;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks the steps of Create's big-outline pick so a cell next to the previous step is not read
 * again.
 */
public final class OutlineSteps {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.createBigOutlineProbeDedupe", "true"));

    /**
     * Check skipped cells against the ray and warn when one would have been hit.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.createBigOutlineProbeDedupe.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** State handed back for a skipped cell. */
    public static final BlockState SKIPPED = Blocks.AIR.defaultBlockState();

    private static boolean havePrevious;
    private static boolean haveCurrent;

    /** Previous step. */
    private static int px;
    private static int py;
    private static int pz;

    /** Current step. */
    private static int cx;
    private static int cy;
    private static int cz;

    /** The ray of the current step, kept for the shadow check. */
    private static Vec3 origin;
    private static Vec3 target;
    private static double range;

    private static volatile boolean announced;

    private OutlineSteps() {
    }

    /** Starts a new ray. */
    public static void begin() {
        // Must run at the start of each ray, or the last step of the previous ray would count as
        // the previous step.
        havePrevious = false;
        haveCurrent = false;
    }

    /** Records a step; the step before it becomes the previous one. */
    public static void step(BlockPos pos, Vec3 rayOrigin, Vec3 rayTarget, double maxDistanceSqr) {
        // The previous step exists only from the second step on, so seen is false until then.
        if (haveCurrent) {
            px = cx;
            py = cy;
            pz = cz;
            havePrevious = true;
        }
        cx = pos.getX();
        cy = pos.getY();
        cz = pos.getZ();
        haveCurrent = true;
        origin = rayOrigin;
        target = rayTarget;
        range = maxDistanceSqr;
    }

    /** True when {@code cell} lies within one block of the previous step on every axis. */
    public static boolean seen(BlockPos cell) {
        if (!enabled || !havePrevious) return false;
        // Within one block on every axis, diagonals included. Example: previous (4,64,4) makes
        // (5,63,4) seen, but not (6,64,4).
        if (Math.abs(cell.getX() - px) <= 1 && Math.abs(cell.getY() - py) <= 1
                && Math.abs(cell.getZ() - pz) <= 1) {
            if (!announced) announce();
            return true;
        }
        return false;
    }

    /**
     * Tests the ray of the most recent step against the shape and counts a hit closer than the
     * stored squared range.
     */
    public static void shadow(BlockState real, BlockGetter level, BlockPos cell) {
        SHADOW_CHECKS.incrementAndGet();
        boolean hit = false;
        if (real.getBlock() instanceof IHaveBigOutline) {
            // Passes an immutable copy because the cell may be a mutable position that changes
            // later.
            BlockHitResult h = real.getInteractionShape(level, cell).clip(origin, target, cell.immutable());
            hit = h != null && h.getLocation().distanceToSqr(origin) < range;
        }
        if (hit) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged, but the counter keeps counting.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: create_big_outline_probe_dedupe shadow mismatch "
                                + "#{}: skipped {} at {} would have been hit", n, real, cell);
            }
        }
    }

    private static synchronized void announce() {
        // Checked again under the lock so concurrent first hits log only once.
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: create_big_outline_probe_dedupe: Create's big-outline pick"
                + " reads each block once per ray");
    }
}
