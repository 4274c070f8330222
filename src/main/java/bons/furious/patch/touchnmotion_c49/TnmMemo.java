package bons.furious.patch.touchnmotion_c49;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Touch'n Motion - "One pose probe per frame".
 *
 * <p>Within one frame, each block position is read once: its {@code BlockState}, its collider
 * shape per {@code CollisionContext} and its outline shape are kept and served again to later
 * probes of the same frame and level. The memo clears on a new frame or another level.
 *
 * <p>Debug: {@code -Dbons_and_furious.touchnmotionPoseBlockMemo.shadow=true} also asks every
 * memoized question the shipped way and counts disagreements; only repeat answers are checked.
 */
public final class TnmMemo {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.touchnmotionPoseBlockMemo", "true"));

    /** Debug: verify every memoized answer against the world. */
    public static final boolean SHADOW = java.lang.Boolean.getBoolean("bons_and_furious.touchnmotionPoseBlockMemo.shadow");
    /** Debug counters: memoized answers checked, and how many disagreed with the world. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Entries read from the world (first touch of each block position in a frame). */
    public static long reads;

    /** Answers served from the memo without a world read. */
    public static long reused;

    /**
     * One per block position. The collision shape is cached for the context in {@link #owner}
     * only; the outline shape is filled in on first use.
     */
    static final class Entry {
        BlockState state;
        CollisionContext owner;
        VoxelShape collision;
        VoxelShape outline;
    }

    /**
     * A plain map with no locking. Each public reader checks TnmFrame.here(), and the package
     * callers use it only from a walk that context admitted on the frame's thread.
     */
    private static final Long2ObjectOpenHashMap<Entry> MAP = new Long2ObjectOpenHashMap<>();
    private static Level level;
    private static int frame;
    private static volatile boolean announced;

    private TnmMemo() {}

    /**
     * Called before a memoized walk: starts over if the frame or the level changed.
     */
    static void begin(final Level world) {
        final int currentFrame = TnmFrame.frame;
        // Compares the level by identity. The same level and frame keep every entry read so far.
        if (world == level && currentFrame == frame) return;
        clear();
        level = world;
        frame = currentFrame;
        // A cheap unsynchronized test. announce checks the flag again under its lock, so the line
        // is logged once.
        if (!announced) announce();
    }

    /**
     * Read the block once and hand back the entry every memoized query consults.
     */
    static Entry entry(final Level world, final net.minecraft.core.BlockPos pos) {
        final long key = pos.asLong();
        Entry entry = MAP.get(key);
        if (entry == null) {
            final BlockState state = world.getBlockState(pos);
            entry = new Entry();
            entry.state = state;
            MAP.put(key, entry);
            // A first read is returned unchecked, so shadow mode only verifies repeat answers.
            reads++;
            return entry;
        }
        reused++;
        if (SHADOW) {
            final BlockState live = world.getBlockState(pos);
            // check returns true on a mismatch. The live state is adopted, and clearing owner and
            // outline forces both shapes to be recomputed from it.
            if (check(live == entry.state, "state", pos, entry.state, live)) {
                /* Reported, adopted: the shapes belong to the memo's state and are dropped with
                   it. */
                entry.state = live;
                entry.owner = null;
                entry.outline = null;
            }
        }
        return entry;
    }

    static VoxelShape collision(final Entry entry, final Level world, final net.minecraft.core.BlockPos pos, final CollisionContext context) {
        // Contexts are compared by identity, and each entry keeps one collision shape. A second
        // context overwrites it, so alternating contexts recompute every time.
        if (entry.owner != context) {
            final VoxelShape shape = ClipContext.Block.COLLIDER.get(entry.state, world, pos, context);
            entry.collision = shape;
            entry.owner = context;
            return shape;
        }
        reused++;
        if (SHADOW) {
            final VoxelShape live = ClipContext.Block.COLLIDER.get(entry.state, world, pos, context);
            if (check(same(live, entry.collision), "collision shape", pos, entry.collision, live)) {
                entry.collision = live;
            }
        }
        return entry.collision;
    }

    /**
     * The block state at {@code pos}: from the memo when the current frame on this thread has
     * already read it from the same level, otherwise from the world.
     */
    public static BlockState state(final Level world, final net.minecraft.core.BlockPos pos) {
        // Entries from an older frame or level can still be in the map until the next begin, so
        // the stamps must match as well as the thread.
        if (enabled && world == level && frame == TnmFrame.frame && TnmFrame.here()) {
            final Entry entry = MAP.get(pos.asLong());
            if (entry != null) {
                reused++;
                if (SHADOW) {
                    final BlockState live = world.getBlockState(pos);
                    // On a mismatch the live state is returned instead of the memo's.
                    if (check(live == entry.state, "state", pos, entry.state, live)) return live;
                }
                return entry.state;
            }
        }
        return world.getBlockState(pos);
    }

    /**
     * The outline shape of {@code state} at {@code pos}, memoized when the frame has an entry
     * for the same state there.
     */
    public static VoxelShape outline(final BlockState state, final BlockGetter getter, final net.minecraft.core.BlockPos pos) {
        // Only the memo's own level qualifies. Any other BlockGetter at the same position reads
        // the world.
        if (enabled && getter == level && frame == TnmFrame.frame && TnmFrame.here()) {
            final Entry entry = MAP.get(pos.asLong());
            // An outline belongs to the state the entry holds. A caller asking about another state
            // falls through to the world.
            if (entry != null && entry.state == state) {
                VoxelShape shape = entry.outline;
                // The first outline request computes and stores the shape and does not count as
                // reuse.
                if (shape == null) {
                    shape = state.getShape(getter, pos);
                    entry.outline = shape;
                    return shape;
                }
                reused++;
                if (SHADOW) {
                    final VoxelShape live = state.getShape(getter, pos);
                    if (check(same(live, shape), "outline shape", pos, shape, live)) {
                        shape = live;
                        entry.outline = live;
                    }
                }
                return shape;
            }
        }
        return state.getShape(getter, pos);
    }

    static boolean same(final VoxelShape a, final VoxelShape b) {
        /* Same instance, or both present and covering the same space. */
        return a == b || (a != null && b != null && !Shapes.joinIsNotEmpty(a, b, BooleanOp.NOT_SAME));
    }

    private static boolean check(final boolean same, final String what, final net.minecraft.core.BlockPos pos, final Object memo, final Object live) {
        SHADOW_CHECKS.incrementAndGet();
        if (same) return false;
        final long mismatches = SHADOW_MISMATCHES.incrementAndGet();
        // Only the first 20 mismatches are logged. The counter keeps counting after that.
        if (mismatches <= 20L) {
            LOGGER.warn("Bons and Furious: touchnmotion_pose_block_memo shadow mismatch #{}: {} at {} was {} in the memo, {} now", mismatches, what, pos, memo, live);
        }
        return true;
    }

    /**
     * Called when the frame closes: drops the entries and the level.
     */
    static void release() {
        clear();
        // With the level null, the next begin always restamps, whatever level it gets.
        level = null;
    }

    private static void clear() {
        if (MAP.isEmpty()) return;
        // A frame that filled, say, 5000 entries is trimmed to a table sized for 256. At 1024 or
        // fewer entries the table keeps its size.
        final boolean big = MAP.size() > 1024;
        MAP.clear();
        if (big) MAP.trim(256); /* one large frame should not keep a large table alive */
    }

    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: touchnmotion_pose_block_memo applies (Touch'n Motion's probes read each block once per frame){}",
                SHADOW ? " - shadow verification on" : "");
    }
}
