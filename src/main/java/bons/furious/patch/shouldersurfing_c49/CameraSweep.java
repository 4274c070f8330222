package bons.furious.patch.shouldersurfing_c49;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.api.client.world.phys.BlockCollisionPredicate;
import com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker;
import com.github.exopandora.shouldersurfing.client.world.phys.ObjectPicker;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3f;

/**
 * Prefilters Shoulder Surfing's camera traces. Before a camera solve, the box spanned by
 * the camera, the target point and the swept points is scanned for blocks that have a
 * collision shape and are not excluded by the collision predicate.
 *
 * <p>If none are found, the offset is answered directly. Otherwise up to {@link #MAX_KEPT}
 * cells are recorded, and a camera trace on the planning thread whose bounding box holds
 * none of them cannot hit a block and returns a miss without tracing. {@code kept = -1}
 * means "clip normally". Plans that skip too few traces pause planning for a doubling
 * number of calls.
 */
public final class CameraSweep {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.shouldersurfingCameraSweepPrefilter", "true"));

    /** Diff meter: skipped traces are still traced and any hit is counted and logged. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.shouldersurfingCameraSweepPrefilter.shadow");
    public static final AtomicLong SHADOW_CHECKS =
        new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES =
        new AtomicLong();

    /** Observability counters. */
    public static long calls, answered, skippedTraces, plainCalls, pausedCalls;

    static final double MARGIN = 1.0e-3;
    /** Larger sweeps per axis take the stock path. */
    static final double MAX_SPAN = 512.0;
    /** Sweeps over more cells than this take the stock path. */
    static final long MAX_CELLS = 32768;

    /** Most cells recorded; with more, the plan gives up and the solve runs as stock. */
    static final int MAX_KEPT = 16;

    /** Traces a plan must skip to count as paid off. */
    static final int PAYS = 8;
    static final int MAX_PAUSE = 32;

    private static boolean planned;
    private static long skippedAtPlan;
    private static int pauseLeft;
    private static int pauseNext = 1;

    /** Returned for traces that provably hit nothing. */
    private static final BlockHitResult MISS = BlockHitResult.miss(Vec3.ZERO, Direction.UP, BlockPos.ZERO);

    /** The one thread that plans and whose traces may use the recorded cells. */
    private static volatile Thread planThread;

    /** The cells to trace; -1 means "no memo: clip normally". */
    private static int kept = -1;
    private static final int[] KX = new int[MAX_KEPT], KY = new int[MAX_KEPT], KZ = new int[MAX_KEPT];
    private static volatile boolean announced;

    private CameraSweep() {
    }

    /**
     * Plans one camera solve. Returns the offset when no block can be hit, otherwise
     * {@code null}, in which case the stock solve runs and its traces go through
     * {@link #clip}.
     */
    public static Vec3 plan(final Camera camera, final Entity cameraEntity, final BlockGetter level, final Vec3 targetOffset, final BlockCollisionPredicate blockPredicate) {

        final Thread current = Thread.currentThread();
        Thread planner = planThread;

        if (planner == null) {

            synchronized (CameraSweep.class) {

                if (planThread == null) {

                    planThread = current;
                }

                planner = planThread;
            }
        }

        if (planner != current) {

            return null;
        }

        kept = -1;

        if (!enabled || camera == null || cameraEntity == null || level == null || targetOffset == null || blockPredicate == null) {

            return null;
        }

        ++calls;

        // A plan that skipped at least PAYS traces resets the pause; one that did not
        // pauses planning for a doubling number of calls.
        if (planned) {

            planned = false;

            if (skippedTraces - skippedAtPlan >= PAYS) {

                pauseNext = 1;

            } else {

                notPaid();
            }
        }

        if (pauseLeft > 0) {

            --pauseLeft;
            ++pausedCalls;

            return null;
        }

        final var ss = IShoulderSurfing.getInstance();

        // Only the stock ObjectPicker is handled; a replaced picker keeps the stock path.

        if (ss == null || ss.getObjectPicker() == null || ss.getObjectPicker().getClass() != ObjectPicker.class) {

            ++plainCalls;
            return null;
        }

        // World-space offsets of the target point from the camera's basis vectors.

        final double x = targetOffset.x();
        final double y = targetOffset.y();
        final double z = targetOffset.z();
        final double zAbs = Math.abs(z);

        if (!(zAbs > 0.0D) || zAbs == Double.POSITIVE_INFINITY) {

            ++plainCalls;
            return null;
        }

        final Vector3f look = camera.getLookVector();
        final Vector3f up = camera.getUpVector();
        final Vector3f left = camera.getLeftVector();
        final double lx = look.x(), ly = look.y(), lz = look.z();
        final double xyX = up.x() * y + left.x() * x;
        final double xyY = up.y() * y + left.y() * x;
        final double xyZ = up.z() * y + left.z() * x;
        final double woX = xyX + lx * -z;
        final double woY = xyY + ly * -z;
        final double woZ = xyZ + lz * -z;
        final Vec3 cameraPosition = camera.getPosition();
        final double ax = cameraPosition.x, ay = cameraPosition.y, az = cameraPosition.z;
        // Corner points of the sweep: camera, full offset, sideways offset, and sideways
        // offset pushed back along the look vector.
        final double bx = ax + woX, by = ay + woY, bz = az + woZ;
        final double cx = ax + xyX, cy = ay + xyY, cz = az + xyZ;
        final double dx = cx + lx * -zAbs, dy = cy + ly * -zAbs, dz = cz + lz * -zAbs;

        // Bounding box of the corner points, widened by MARGIN.
        final double minX = Math.min(Math.min(ax, bx), Math.min(cx, dx)) - MARGIN;
        final double maxX = Math.max(Math.max(ax, bx), Math.max(cx, dx)) + MARGIN;
        final double minY = Math.min(Math.min(ay, by), Math.min(cy, dy)) - MARGIN;
        final double maxY = Math.max(Math.max(ay, by), Math.max(cy, dy)) + MARGIN;
        final double minZ = Math.min(Math.min(az, bz), Math.min(cz, dz)) - MARGIN;
        final double maxZ = Math.max(Math.max(az, bz), Math.max(cz, dz)) + MARGIN;

        if (!(maxX - minX <= MAX_SPAN) || !(maxY - minY <= MAX_SPAN) || !(maxZ - minZ <= MAX_SPAN)) {

            ++plainCalls;
            return null;
        }

        final int x0 = Mth.floor(minX), x1 = Mth.floor(maxX);
        final int y0 = Mth.floor(minY), y1 = Mth.floor(maxY);
        final int z0 = Mth.floor(minZ), z1 = Mth.floor(maxZ);

        if ((long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1) > MAX_CELLS) {

            ++plainCalls;
            return null;
        }

        final var entityContext = CollisionContext.of(cameraEntity);
        final var pos = new BlockPos.MutableBlockPos();
        int n = 0;

        for (int px = x0; px <= x1; ++px) {

            for (int py = y0; py <= y1; ++py) {

                for (int pz = z0; pz <= z1; ++pz) {

                    pos.set(px, py, pz);
                    final BlockState state = level.getBlockState(pos);

                    if (state.getCollisionShape(level, pos, entityContext).isEmpty()) {

                        continue;
                    }

                    if (!blockPredicate.hasNoCollision(state, level, pos)) {

                        if (n == MAX_KEPT) {

                            ++plainCalls;
                            notPaid();

                            return null;
                        }

                        KX[n] = px;
                        KY[n] = py;
                        KZ[n] = pz;
                        ++n;
                    }
                }
            }
        }

        if (!announced) {

            announced = true;
            LOGGER.info("Bons and Furious: shouldersurfing_camera_sweep_prefilter applies (camera traces only where a block can be hit)");
        }

        if (n == 0 && !SHADOW) {

            // No block can be hit: answer the offset without running the solve.
            ++answered;
            pauseNext = 1;

            return new Vec3(Math.signum(targetOffset.x()) * Math.abs(x), Math.signum(targetOffset.y()) * Math.abs(y), targetOffset.z());
        }

        kept = n;
        planned = !SHADOW;
        skippedAtPlan = skippedTraces;

        return null;
    }

    /** Pauses planning for pauseNext calls and doubles the next pause, up to MAX_PAUSE. */
    private static void notPaid() {

        if (SHADOW) {

            return;
        }

        pauseLeft = pauseNext;
        pauseNext = Math.min(pauseNext * 2, MAX_PAUSE);
    }

    /** Trace it truly, or provably without a hit. See the class comment for why a miss is safe to
     *  return. */
    public static BlockHitResult clip(final IObjectPicker picker, final BlockGetter level, final ClipContext context, final BlockCollisionPredicate blockPredicate) {

        final int n = kept;

        // Without a plan, or on another thread, trace as always.
        if (n < 0 || Thread.currentThread() != planThread) {

            return picker.clip(level, context, blockPredicate);
        }

        final Vec3 from = context.getFrom();
        final Vec3 to = context.getTo();

        final int x0 = Mth.floor(Math.min(from.x, to.x) - MARGIN);
        final int x1 = Mth.floor(Math.max(from.x, to.x) + MARGIN);
        final int y0 = Mth.floor(Math.min(from.y, to.y) - MARGIN);
        final int y1 = Mth.floor(Math.max(from.y, to.y) + MARGIN);
        final int z0 = Mth.floor(Math.min(from.z, to.z) - MARGIN);
        final int z1 = Mth.floor(Math.max(from.z, to.z) + MARGIN);

        for (int i = 0; i < n; ++i) {

            final int kx = KX[i];
            final int ky = KY[i];
            final int kz = KZ[i];

            // Inclusive containment window: a kept cell inside the ray's box means a real trace.
            if (kx < x0 || kx > x1 || ky < y0 || ky > y1 || kz < z0 || kz > z1) {

                continue;
            }

            return picker.clip(level, context, blockPredicate);
        }

        if (SHADOW) {

            final BlockHitResult real = picker.clip(level, context, blockPredicate);
            SHADOW_CHECKS.incrementAndGet();

            if (real.getType() != HitResult.Type.MISS && SHADOW_MISMATCHES.incrementAndGet() <= 20) {

                LOGGER.warn("Bons and Furious: shouldersurfing_camera_sweep_prefilter shadow mismatch: a skipped camera trace {} -> {} hit {}", from, to, real.getBlockPos());
            }

            return real;
        }

        ++skippedTraces;
        return MISS;
    }
}
