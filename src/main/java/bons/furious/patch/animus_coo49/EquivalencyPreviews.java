package bons.furious.patch.animus_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Memoizes the Sigil of Equivalency's preview search.
 *
 * <p>The search is a deterministic flood fill: a first-in first-out queue, a
 * membership set and a constant neighbour order. The last search's polled
 * positions and answers are remembered; a repeated search with the same key
 * re-checks them in order. If every answer is unchanged the remembered matches
 * are returned, otherwise the search is rerun, reusing the answers before the
 * first changed one and that changed answer itself.
 *
 * <p>The memo keeps a single entry and holds its level only weakly.
 */
public final class EquivalencyPreviews {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled
            = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.animusEquivalencyPreviewMemo", "true"));

    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.animusEquivalencyPreviewMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Counts of fully reused and of continued searches; not synchronized. */
    public static long reused, continued;

    private static volatile boolean announced;

    private EquivalencyPreviews() {
    }

    /** The whole remembered search, replaced as a unit. */
    private static final class Memo {
        final java.lang.ref.WeakReference<Level> level;
        final BlockPos center;
        final Block target;
        final int radius;
        final Direction face;

        /** Every position the search polled its block state for, in order. */
        final BlockPos[] polled;
        /** Whether each of them answered the searched block. */
        final boolean[] matched;
        final int n;

        /** The matches that search found. */
        final BlockPos[] matches;
        final int matchCount;

        Memo(Level level, BlockPos center, Block target, int radius, Direction face,
             BlockPos[] polled, boolean[] matched, int n, BlockPos[] matches, int matchCount) {
            this.level = new java.lang.ref.WeakReference<>(level);
            this.center = center;
            this.target = target;
            this.radius = radius;
            this.face = face;
            this.polled = polled;
            this.matched = matched;
            this.n = n;
            this.matches = matches;
            this.matchCount = matchCount;
        }

        boolean sameKey(Level l, BlockPos c, Block t, int r, Direction f) {
            // A collected level reads as null, which never equals the non-null level find passes,
            // so the memo simply misses.
            return level.get() == l && target == t && radius == r && face == f && center.equals(c);
        }
    }

    public static List<BlockPos> find(Level level, BlockPos center, Block target, int radius, Direction face,
                                      Operation<List<BlockPos>> original) {
        // Out-of-range input goes straight to the original. A radius of at most 1024 keeps
        // maxBlocks at most 2049 * 2049 = 4,198,401, inside int.
        if (!enabled || level == null || center == null || face == null
                || radius < 0 || radius > 1024
                || Math.abs(center.getX()) > 33_000_000 || Math.abs(center.getZ()) > 33_000_000
                || center.getY() < -2000 || center.getY() > 2000) {
            return original.call(level, center, target, radius, face);
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: animus_equivalency_preview_memo applies (the Sigil of Equivalency preview re-reads its last search instead of rebuilding it every frame){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        List<BlockPos> ours = search(level, center, target, radius, face);
        if (SHADOW) {
            List<BlockPos> theirs = original.call(level, center, target, radius, face);
            SHADOW_CHECKS.incrementAndGet();
            // List.equals also compares order, so the same positions in another order count as a
            // mismatch.
            if (!theirs.equals(ours)) {
                long m = SHADOW_MISMATCHES.incrementAndGet();
                // Only the first 20 mismatches are logged; all are counted.
                if (m <= 20) {
                    LOGGER.warn("Bons and Furious: animus_equivalency_preview_memo shadow mismatch #{} at {}: {} positions kept, {} by the original",
                            m, center, ours.size(), theirs.size());
                }
            }
            // In shadow mode the original's answer is returned, so a memo result that differs
            // never reaches the caller.
            return theirs;
        }
        return ours;
    }

    /** Whether a position lies on the searched plane within the radius of the center. */
    static boolean onPlane(int x, int y, int z, BlockPos c, int radius, Direction face) {
        int dx = Math.abs(x - c.getX());
        int dy = Math.abs(y - c.getY());
        int dz = Math.abs(z - c.getZ());
        if (face == Direction.UP || face == Direction.DOWN) {
            return y == c.getY() && Math.max(dx, dz) <= radius;
        }
        if (face == Direction.NORTH || face == Direction.SOUTH) {
            return z == c.getZ() && Math.max(dx, dy) <= radius;
        }
        return x == c.getX() && Math.max(dy, dz) <= radius;
    }

    /**
     * Re-checks the memo's polled positions in order. If all answers still hold,
     * returns a copy of the remembered matches; otherwise reruns the search from
     * the first changed answer, or from scratch when the key differs.
     */
    public static List<BlockPos> search(Level level, BlockPos center, Block target, int radius, Direction face) {
        // Read once, so a concurrent replacement cannot swap the memo in the middle of the check.
        Memo m = last;
        int prefix = 0;
        boolean changedOutcome = false;
        if (m != null && m.sameKey(level, center, target, radius, face)) {
            // Replaying in polled order is exact because each polled position depends only on
            // earlier answers: until an answer differs, the fill polls the same positions in the
            // same order.
            for (; prefix < m.n; prefix++) {
                boolean hit = level.getBlockState(m.polled[prefix]).getBlock() == target;
                if (hit != m.matched[prefix]) {
                    // The fresh answer at the first differing position; run reuses it instead of
                    // reading the level there again.
                    changedOutcome = hit;
                    break;
                }
            }
            // Every answer unchanged means the fill would repeat exactly, so the remembered
            // matches are its result.
            if (prefix == m.n) {
                reused++;
                // A fresh list on each call, so callers may change it without touching the memo.
                List<BlockPos> out = new ArrayList<>(m.matchCount);
                for (int i = 0; i < m.matchCount; i++) {
                    out.add(m.matches[i]);
                }
                return out;
            }
            continued++;
        } else {
            // A different key discards the memo, so run reads every position from the level.
            m = null;
        }
        return run(level, center, target, radius, face, m, prefix, changedOutcome);
    }

    /**
     * The flood-fill search with an optional memo. With a memo, the first
     * {@code from} polled positions are answered from it and the one at
     * {@code from} is answered with {@code fromChanged}; all later positions are
     * looked up in the level.
     */
    static List<BlockPos> run(Level level, BlockPos center, Block target, int radius, Direction face,
                              Memo m, int from, boolean fromChanged) {
        // Side 2r+1 squared; radius 2 gives 5 * 5 = 25 positions on the plane.
        int maxBlocks = (radius * 2 + 1) * (radius * 2 + 1);
        int[][] neighbors;
        if (face == Direction.UP || face == Direction.DOWN) {
            neighbors = new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}};
        } else if (face == Direction.NORTH || face == Direction.SOUTH) {
            neighbors = new int[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}};
        } else {
            neighbors = new int[][]{{0, 0, 1}, {0, 0, -1}, {0, 1, 0}, {0, -1, 0}};
        }

        // Initial capacity only; the queue and the polled arrays grow when full.
        int cap = Math.max(16, Math.min(maxBlocks, 4096) + 4);
        // For example, radius 2 gives max(16, 25 + 4) = 29 slots, and radius 100 is capped at 4096
        // + 4 = 4100.
        BlockPos[] queue = new BlockPos[cap];
        int head = 0, tail = 0;
        LongOpenHashSet seen = new LongOpenHashSet();
        BlockPos[] polled = new BlockPos[cap];
        boolean[] matched = new boolean[cap];
        int n = 0;
        ArrayList<BlockPos> matches = new ArrayList<>();

        queue[tail++] = center;
        seen.add(center.asLong());

        // Stops once matches reach the plane's size, the most that can exist.
        while (head < tail && matches.size() < maxBlocks) {
            BlockPos current = queue[head++];
            if (!onPlane(current.getX(), current.getY(), current.getZ(), center, radius, face)) {
                continue;
            }

            boolean hit;
            // Memo answers line up with n only because the fill replays the same order up to from.
            if (m != null && n < from) {
                hit = m.matched[n];
            } else if (m != null && n == from) {
                hit = fromChanged;
            } else {
                hit = level.getBlockState(current).getBlock() == target;
            }
            // Capacity is at least 16, so doubling always grows the arrays.
            if (n == polled.length) {
                polled = java.util.Arrays.copyOf(polled, n * 2);
                matched = java.util.Arrays.copyOf(matched, n * 2);
            }
            polled[n] = current;
            matched[n] = hit;
            n++;
            if (!hit) continue;
            // immutable keeps a stable position even if center was passed as a mutable one.
            matches.add(current.immutable());

            for (int[] o : neighbors) {
                int x = current.getX() + o[0];
                int y = current.getY() + o[1];
                int z = current.getZ() + o[2];
                long key = BlockPos.asLong(x, y, z);
                // Seen is tested before the plane; off-plane neighbours are never marked and are
                // rejected again each time they come up.
                if (seen.contains(key)) continue;
                if (!onPlane(x, y, z, center, radius, face)) continue;
                seen.add(key);
                if (tail == queue.length) {
                    queue = java.util.Arrays.copyOf(queue, queue.length * 2);
                }
                queue[tail++] = new BlockPos(x, y, z);
            }
        }

        // The memo gets its own array, so changes to the returned list do not reach it.
        BlockPos[] keep = matches.toArray(new BlockPos[0]);
        // Replacing last whole keeps a single entry; a concurrent search sees the old memo or the
        // new one, never a mix.
        last = new Memo(level, center, target, radius, face, polled, matched, n, keep, keep.length);
        return matches;
    }

    private static volatile Memo last;
}
