package bons.furious.patch.awcapi_climb;

import bons.furious.mixin.awcapi_climb.ClimbableViewAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gathers the collision boxes of a wall-climbing mob directly, walking the block cells around
 * the query box without building moved shapes for full cubes and skipping all-air sections.
 *
 * <p>In shadow mode awcapi's own gathering runs as well and the two box lists are compared by
 * raw bits.</p>
 */
public final class ClimberCollisions {
    /**
     * On unless the property is set to "false" in any letter case; volatile, so a change is seen
     * by every thread.
     */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.awcapiCollisionDirect", "true"));
    /**
     * Soak mode: awcapi's own gathering runs every time and ours is compared with it
     * box-for-box by raw bits.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.awcapiCollisionDirect.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Plain counters bumped on each walk; unlike the shadow counters they are not atomic.
     */
    public static long walks;
    public static long airCellsSkipped;
    public static long fullCubes;

    // Query boxes wider than this on any axis are left to awcapi's original gathering.
    private static final double EXTENT_LIMIT = 32.0;
    /**
     * Also keeps Mth.floor results and the one-cell margins well inside int range.
     */
    private static final double COORD_LIMIT = 30_000_000.0; // beyond vanilla's world border

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private ClimberCollisions() {}

    /** Boxes we can gather faithfully. Anything exotic replays awcapi's original instead. */
    public static boolean applies(Mob mob, CollisionGetter reader, AABB box) {
        // Only exact AABB instances qualify; a subclass goes back to awcapi's gathering.
        if (!enabled || mob == null || reader == null || box == null
                // AABB subclasses stay on awcapi's original gathering.
                || box.getClass() != AABB.class) return false;
        // Non-finite coords fall out of the <= comparisons (false).
        double x0 = box.minX, y0 = box.minY, z0 = box.minZ;
        double x1 = box.maxX, y1 = box.maxY, z1 = box.maxZ;
        if (!(Math.abs(x0) <= COORD_LIMIT && Math.abs(x1) <= COORD_LIMIT
                && Math.abs(y0) <= COORD_LIMIT && Math.abs(y1) <= COORD_LIMIT
                && Math.abs(z0) <= COORD_LIMIT && Math.abs(z1) <= COORD_LIMIT)) return false;
        // A 32-wide box spans up to 35 cells per axis, e.g. minX 0.5 and maxX 32.5 give cells
        // -1..33.
        return (x1 - x0) <= EXTENT_LIMIT && (y1 - y0) <= EXTENT_LIMIT && (z1 - z0) <= EXTENT_LIMIT;
    }

    /**
     * Logs the mode once; later calls return at once.
     */
    public static void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: awcapi_collision_direct: wall climbers gather their collision "
                + "boxes without moved shapes and skip all-air sections{}",
                SHADOW ? " (SHADOW MODE: awcapi's own gathering runs every time and is compared)" : "");
    }

    /** Walks the cells around the box and passes every colliding box to the action. */
    public static void walk(Mob mob, CollisionGetter reader, AABB box, Shapes.DoubleLineConsumer action) {
        ++walks;
        // The epsilon pulls in a neighbour the box only touches, and the extra cell adds an outer
        // ring. For minX = 3.0: floor(2.9999999) - 1 = 1, so the walk starts at cell 1.
        int x0 = Mth.floor(box.minX - 1.0E-7) - 1;
        int x1 = Mth.floor(box.maxX + 1.0E-7) + 1;
        int y0 = Mth.floor(box.minY - 1.0E-7) - 1;
        int y1 = Mth.floor(box.maxY + 1.0E-7) + 1;
        int z0 = Mth.floor(box.minZ - 1.0E-7) - 1;
        int z1 = Mth.floor(box.maxZ + 1.0E-7) + 1;
        CollisionContext context = CollisionContext.of(mob);
        VoxelShape boxShape = null;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Only states returning this very instance take the full-cube path; any other cube-shaped
        // shape goes through the general branch.
        VoxelShape block = Shapes.block(); // canonical full cube; identity compare, see below
        long columnKey = 0;
        boolean haveColumn = false;
        BlockGetter view = null;
        // Section array of the current column, only for plain non-debug LevelChunks.
        LevelChunk plain = null;
        LevelChunkSection[] sections = null;
        // type counts the axes on which a cell lies in the outer ring: 0 interior, 1 face, 2 edge,
        // 3 corner.
        for (int z = z0; z <= z1; ++z) {
            int zEdge = (z == z0 || z == z1) ? 1 : 0;
            for (int y = y0; y <= y1; ++y) {
                int yzEdge = zEdge + ((y == y0 || y == y1) ? 1 : 0);
                for (int x = x0; x <= x1; ++x) {
                    int type = yzEdge + ((x == x0 || x == x1) ? 1 : 0);
                    if (type == 3) continue;
                    // Column cache: the chunk view is fetched again only when the chunk changes.
                    int cx = x >> 4, cz = z >> 4;
                    long key = ChunkPos.asLong(cx, cz);
                    // A null view leaves haveColumn false, so that chunk is requested again on the
                    // next cell.
                    if (!haveColumn || key != columnKey) {
                        view = reader.getChunkForCollisions(cx, cz);
                        columnKey = key;
                        haveColumn = view != null;
                        plain = null;
                        sections = null;
                        // The section fast path is used only for exact LevelChunk in a non-debug
                        // level; other views read every state through the view.
                        if (view instanceof ClimbableViewAccessor a
                                && a.bons$climbChunk() instanceof LevelChunk lc
                                && lc.getClass() == LevelChunk.class && !lc.getLevel().isDebug()) {
                            plain = lc; sections = lc.getSections();
                        }
                    }
                    if (view == null) continue;
                    if (plain != null) {
                        // An index outside the section array is below or above the world and is
                        // skipped like air.
                        int index = plain.getSectionIndex(y);
                        if (index < 0 || index >= sections.length || sections[index].hasOnlyAir()) {
                            ++airCellsSkipped;
                            continue;
                        }
                    }
                    pos.set(x, y, z);
                    BlockState state = view.getBlockState(pos);
                    // Face cells only count for blocks with a large collision shape, edge cells
                    // only for moving pistons.
                    if ((type != 1 || state.hasLargeCollisionShape())
                            && (type != 2 || state.is(Blocks.MOVING_PISTON))) {
                        VoxelShape shape = state.getCollisionShape(reader, pos, context);
                        if (shape == block) {
                            // A full cube moved and intersected collapses to this exact box.
                            if (box.intersects(x, y, z, x + 1.0, y + 1.0, z + 1.0)) {
                                ++fullCubes;
                                action.consume(x, y, z, x + 1.0, y + 1.0, z + 1.0);
                            }
                        } else if (!(shape = shape.move(x, y, z)).isEmpty()) {
                            // Built at most once per walk, and only when a non-cube shape needs
                            // the test.
                            if (boxShape == null) boxShape = Shapes.create(box);
                            if (Shapes.joinIsNotEmpty(shape, boxShape, BooleanOp.AND)) {
                                shape.forAllBoxes(action);
                            }
                        }
                    }
                }
            }
        }
    }

    /* ---------------------------------------------------------------------------------------
     * ---- SHADOW COMPARISON: awcapi's own gathering, recorded and diffed by raw bits ----
     * ------------------------------------------------------------------------------------- */

    /** Records one walk as a list of boxes. */
    public static List<double[]> record(Mob mob, CollisionGetter reader, AABB box) {
        // Boxes are kept in walk order, which compare relies on.
        List<double[]> out = new ArrayList<>();
        walk(mob, reader, box, (a, b, c, d, e, f) ->
                out.add(new double[] {a, b, c, d, e, f}));
        return out;
    }

    /** Counts the comparison and logs the first mismatches between the two box lists. */
    public static void compare(List<double[]> theirs, List<double[]> ours, AABB box) {
        // The comparison is order-sensitive, and raw bits tell -0.0 from 0.0.
        SHADOW_CHECKS.incrementAndGet();
        boolean same = theirs.size() == ours.size();
        for (int i = 0; same && i < theirs.size(); i++) {
            double[] t = theirs.get(i), o = ours.get(i);
            for (int k = 0; k < 6; k++) {
                if (Double.doubleToRawLongBits(t[k]) != Double.doubleToRawLongBits(o[k])) {
                    same = false; break;
                }
            }
        }
        if (!same) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Only the logging is capped; SHADOW_MISMATCHES keeps counting past 20.
            if (mismatches <= 20) {
                // Only the first mismatches are logged.
                LOGGER.warn(
                        "Bons and Furious: awcapi_collision_direct SHADOW MISMATCH {}: box {}: "
                        + "awcapi gave {} boxes, the direct walk {}",
                        mismatches, box, theirs.size(), ours.size());
            }
        }
    }
}
