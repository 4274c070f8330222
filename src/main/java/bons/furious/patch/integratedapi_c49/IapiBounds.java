package bons.furious.patch.integratedapi_c49;

import com.craisinlord.integrated_api.world.terrainadaptation.CustomAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.EnhancedTerrainAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.LargeCarvedTopNoBeardAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.NoneAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.SmallCarvedTopNoBeardAdaptation;
import com.craisinlord.integrated_api.world.terrainadaptation.TerrainAdaptationDirection;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierData;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierRigid;
import com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedJigsawJunction;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

import org.slf4j.Logger;

/**
 * Limits Integrated API's enhanced Beardifier to the terms whose kernel can reach a queried block.
 *
 * <p>For each pair of enhanced rigid and junction iterators a plan is built once: every term gets a block
 * range (its bounding box or source point padded by its kernel), and each query then walks views that hold
 * only the terms whose range contains the block, in their original order. Unknown term or adaptation shapes,
 * iterators not at their start, or a census that is not armed make the plan stand down to the full walk.
 */
public final class IapiBounds {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The escape hatch: any value but "false" keeps the filtering on. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.integratedapiBeardifierInfluenceBounds", "true"));

    /**
     * Shadow mode: every query runs both the full and the filtered walk, returns the full result and logs the
     * first mismatches.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.integratedapiBeardifierInfluenceBounds.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Plans made, plans that stood down to the unfiltered walk, and first lines already said. */
    public static final AtomicLong PLANNED = new AtomicLong();
    public static final AtomicLong UNFILTERED = new AtomicLong();
    private static volatile boolean announced;
    private static volatile boolean warnedUnfiltered;

    /**
     * The hook's view of an enhanced Beardifier: the plan built last, and the views the compute uses to walk
     * the selected terms.
     */
    public interface Holder {
        Plan bons$iapiPlan();

        void bons$iapiSetPlan(Plan plan);

        View bons$iapiRigidView();

        View bons$iapiJunctionView();
    }

    /**
     * Per-term block ranges for one pair of iterators. A rigid-piece term covers its {@code BoundingBox}
     * padded by {@code s - 1 - s / 2} on every side, where {@code s} is the kernel size. A junction term covers
     * its source point, padded by {@code s / 2} below and {@code s - 1 - s / 2} above, with the Y padding
     * flipped for {@code UP} adaptations. Terms that cannot contribute are written as {@code x0 > x1}.
     */
    public static final class Plan {
        final ObjectListIterator<?> rigidIt;
        final ObjectListIterator<?> junctionIt;
        final boolean unfiltered;
        final Object[] rigids;
        final Object[] junctions;
        final int[] rx0, rx1, ry0, ry1, rz0, rz1;
        final int[] jx0, jx1, jy0, jy1, jz0, jz1;

        /**
         * Per-column candidate lists and their Y envelopes, cached in 256 slots keyed by the low four bits of
         * x and z and rebuilt when a slot is asked for a different (x, z).
         */
        final int[] colX = new int[256];
        final int[] colZ = new int[256];
        final int[] colRLo = new int[256];
        final int[] colRHi = new int[256];
        final int[] colJLo = new int[256];
        final int[] colJHi = new int[256];
        final boolean[] colBuilt = new boolean[256];
        final int[][] colR = new int[256][];
        final int[][] colJ = new int[256][];

        Plan(ObjectListIterator<?> rigidIt, ObjectListIterator<?> junctionIt, boolean unfiltered,
             Object[] rigids, Object[] junctions) {
            this.rigidIt = rigidIt;
            this.junctionIt = junctionIt;
            this.unfiltered = unfiltered;
            this.rigids = rigids;
            this.junctions = junctions;
            int n = rigids.length;
            int m = junctions.length;
            rx0 = new int[n];
            rx1 = new int[n];
            ry0 = new int[n];
            ry1 = new int[n];
            rz0 = new int[n];
            rz1 = new int[n];
            jx0 = new int[m];
            jx1 = new int[m];
            jy0 = new int[m];
            jy1 = new int[m];
            jz0 = new int[m];
            jz1 = new int[m];
        }
    }

    /** The shared empty term array. */
    private static final Object[] NO_TERMS = new Object[0];

    /** Null until read, empty when the census is armed, otherwise the reason it is not. */
    private static volatile String censusResult;

    /**
     * Wraps one enhanced Beardifier query. The plan is (re)built whenever the iterators differ from the ones
     * it was built for; a plan that stands down, the flag off, or an unexpected input delegates the compute
     * unchanged.
     */
    public static double density(Object beardifier, DensityFunction.FunctionContext ctx, double noSurfaceNoise,
                                 EnhancedBeardifierData data, Operation<Double> computeFromRigidAndJunction) {
        // Full walk when disabled, when the data is not this Beardifier, or for a NaN or -0.0 input.
        if (!enabled || data != beardifier || !(beardifier instanceof Holder holder)
                || Double.doubleToRawLongBits(noSurfaceNoise) == Long.MIN_VALUE || noSurfaceNoise != noSurfaceNoise) {
            return computeFromRigidAndJunction.call(ctx, noSurfaceNoise, data);
        }
        ObjectListIterator<?> rIt = data.getEnhancedRigidIterator();
        ObjectListIterator<?> jIt = data.getEnhancedJunctionIterator();
        Plan p = holder.bons$iapiPlan();
        // Plans are matched by iterator identity. Any new pair, even one holding the same terms,
        // gets a new plan and an empty column cache.
        if (p == null || p.rigidIt != rIt || p.junctionIt != jIt) {
            p = plan(rIt, jIt);
            holder.bons$iapiSetPlan(p);
        }
        // A plan that stood down is cached like any other. The census and class checks then run
        // once per iterator pair, not once per query.
        if (p.unfiltered) {
            return computeFromRigidAndJunction.call(ctx, noSurfaceNoise, data);
        }
        // No terms leave the density as it is; with two terms or fewer filtering is not worth it. Shadow mode
        // still compares every query.
        if (p.rigids.length == 0 && p.junctions.length == 0 && !SHADOW) {
            return noSurfaceNoise;
        }
        // With two terms or fewer the full walk is used, since selecting them would cost about as
        // much as the walk.
        if (p.rigids.length + p.junctions.length <= 2 && !SHADOW) {
            return computeFromRigidAndJunction.call(ctx, noSurfaceNoise, data);
        }
        int x = ctx.blockX();
        int y = ctx.blockY();
        int z = ctx.blockZ();
        View rv = holder.bons$iapiRigidView();
        View jv = holder.bons$iapiJunctionView();
        select(p, x, y, z, rv, jv);
        if (SHADOW) {
            double full = computeFromRigidAndJunction.call(ctx, noSurfaceNoise, data);
            double viewed = rv.size == 0 && jv.size == 0
                    ? noSurfaceNoise : withViews(ctx, noSurfaceNoise, data, rIt, jIt, rv, jv, computeFromRigidAndJunction);
            SHADOW_CHECKS.incrementAndGet();
            // Raw bits are compared so a 0.0 against -0.0, or two different NaN payloads, count as
            // a mismatch. The counter keeps counting past 20, but only the first 20 are logged.
            if (Double.doubleToRawLongBits(full) != Double.doubleToRawLongBits(viewed)
                    && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: integratedapi_beardifier_influence_bounds shadow mismatch at {},{},{}: {} on the full lists, {} on the views ({} of {} rigids, {} of {} junctions)",
                        x, y, z, full, viewed, rv.size, p.rigids.length, jv.size, p.junctions.length);
            }
            return full;
        }
        if (rv.size == 0 && jv.size == 0) {
            return noSurfaceNoise;
        }
        return withViews(ctx, noSurfaceNoise, data, rIt, jIt, rv, jv, computeFromRigidAndJunction);
    }

    /**
     * Runs the compute with the views installed and restores the original iterators afterwards, even when the
     * compute throws.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static double withViews(DensityFunction.FunctionContext ctx, double noSurfaceNoise,
                                    EnhancedBeardifierData data, ObjectListIterator rIt, ObjectListIterator jIt,
                                    View rv, View jv, Operation<Double> computeFromRigidAndJunction) {
        // Views are reused between queries. The position is reset here so the compute starts at
        // the first selected term.
        rv.pos = 0;
        jv.pos = 0;
        data.setEnhancedRigidIterator(rv);
        data.setEnhancedJunctionIterator(jv);
        try {
            return computeFromRigidAndJunction.call(ctx, noSurfaceNoise, data);
        } finally {
            data.setEnhancedRigidIterator(rIt);
            data.setEnhancedJunctionIterator(jIt);
        }
    }

    /**
     * Reads both lists from their start, rewinds the iterators and computes each term's range. Stands down to
     * the unfiltered walk when the census is not armed, an iterator is null or not at its start, a term or
     * adaptation has an unknown class, or anything fails.
     */
    static Plan plan(ObjectListIterator<?> rIt, ObjectListIterator<?> jIt) {
        PLANNED.incrementAndGet();
        try {
            String census = census();
            if (census != null) {
                return unfiltered(rIt, jIt, "the Beardifier census of worldgen_empty_beardifier_marker stands down or is missing: " + census);
            }
            // A plan must list every term. An iterator already past its start would only give the
            // rest, so such a pair falls back to the full walk.
            if (rIt == null || jIt == null || rIt.hasPrevious() || jIt.hasPrevious()) {
                return unfiltered(rIt, jIt, null);
            }
            List<Object> rs = new ArrayList<>();
            List<Object> js = new ArrayList<>();
            try {
                while (rIt.hasNext()) {
                    rs.add(rIt.next());
                }
                while (jIt.hasNext()) {
                    js.add(jIt.next());
                }
            } finally {
                // Rewinding in finally hands the iterators back at their start even if a read
                // throws, so the compute, or a later full walk, still sees every term.
                // back(Integer.MAX_VALUE) moves back as far as the position allows.
                rIt.back(Integer.MAX_VALUE);
                jIt.back(Integer.MAX_VALUE);
            }
            Plan p = new Plan(rIt, jIt, false, rs.isEmpty() ? NO_TERMS : rs.toArray(),
                    js.isEmpty() ? NO_TERMS : js.toArray());
            for (int i = 0; i < p.rigids.length; i++) {
                // Only the exact class is accepted. A subclass stands the plan down.
                if (!(p.rigids[i] instanceof EnhancedBeardifierRigid r) || r.getClass() != EnhancedBeardifierRigid.class) {
                    return unfiltered(rIt, jIt, null);
                }
                BoundingBox box = r.pieceBoundingBox();
                EnhancedTerrainAdaptation adaptation = r.pieceTerrainAdaptation();
                if (box == null || box.getClass() != BoundingBox.class || !known(adaptation)) {
                    return unfiltered(rIt, jIt, null);
                }
                if (adaptation instanceof NoneAdaptation) {
                    // Only the x range is set. buildColumn tests rx0 <= rx1 first, so this term
                    // never becomes a candidate and its y and z entries, left at 0, are never
                    // read.
                    p.rx0[i] = 1; // disabled: x0 > x1 marks the column empty
                    p.rx1[i] = 0;
                    continue;
                }
                int s = adaptation.getKernelSize();
                // The padding is the kernel's upper half. s = 4 gives e = 1, s = 5 gives e = 2, s
                // = 1 gives e = 0 (the box itself), and s = 0 gives e = -1, which disables the
                // term.
                int e = s - 1 - (s / 2);
                if (e < 0) {
                    p.rx0[i] = 1;
                    p.rx1[i] = 0;
                    continue;
                }
                p.rx0[i] = box.minX() - e;
                p.rx1[i] = box.maxX() + e;
                p.ry0[i] = box.minY() - e;
                p.ry1[i] = box.maxY() + e;
                p.rz0[i] = box.minZ() - e;
                p.rz1[i] = box.maxZ() + e;
            }
            for (int i = 0; i < p.junctions.length; i++) {
                if (!(p.junctions[i] instanceof EnhancedJigsawJunction ej) || ej.getClass() != EnhancedJigsawJunction.class) {
                    return unfiltered(rIt, jIt, null);
                }
                JigsawJunction j = ej.jigsawJunction();
                EnhancedTerrainAdaptation adaptation = ej.pieceTerrainAdaptation();
                if (j == null || j.getClass() != JigsawJunction.class || !known(adaptation)) {
                    return unfiltered(rIt, jIt, null);
                }
                // NONE counts as kernel size 0.
                int s = adaptation instanceof NoneAdaptation ? 0 : adaptation.getKernelSize();
                // Source point padding: s = 4 gives r = 2 and e = 1, so a source at x = 10 covers
                // x 8..11. An UP adaptation covers jy - 1..jy + 2 in Y.
                int r = s / 2;
                int e = s - 1 - r;
                if (s <= 0) {
                    p.jx0[i] = 1;
                    p.jx1[i] = 0;
                    continue;
                }
                int jx = j.getSourceX();
                int jy = j.getSourceGroundY();
                int jz = j.getSourceZ();
                p.jx0[i] = jx - r;
                p.jx1[i] = jx + e;
                p.jz0[i] = jz - r;
                p.jz1[i] = jz + e;
                if (adaptation.direction() == TerrainAdaptationDirection.UP) {
                    p.jy0[i] = jy - e;
                    p.jy1[i] = jy + r;
                } else {
                    p.jy0[i] = jy - r;
                    p.jy1[i] = jy + e;
                }
            }
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: integratedapi_beardifier_influence_bounds planned its first Beardifier ({} enhanced pieces, {} enhanced junctions; terms outside their kernel are skipped){}",
                        p.rigids.length, p.junctions.length, SHADOW ? " - shadow verification on" : "");
            }
            return p;
        } catch (Throwable t) {
            return unfiltered(rIt, jIt, "the plan failed (" + t + ")");
        }
    }

    /** Only these exact adaptation classes have a known influence range. */
    private static boolean known(EnhancedTerrainAdaptation adaptation) {
        if (adaptation == null) {
            return false;
        }
        Class<?> c = adaptation.getClass();
        return c == CustomAdaptation.class || c == LargeCarvedTopNoBeardAdaptation.class
                || c == SmallCarvedTopNoBeardAdaptation.class || c == NoneAdaptation.class;
    }

    private static Plan unfiltered(ObjectListIterator<?> rIt, ObjectListIterator<?> jIt, String why) {
        UNFILTERED.incrementAndGet();
        // Only the first stand-down that gives a reason is logged. Unknown term or adaptation
        // shapes pass null and are only counted.
        if (why != null && !warnedUnfiltered) {
            warnedUnfiltered = true;
            LOGGER.info("Bons and Furious: integratedapi_beardifier_influence_bounds stands down: {}; Integrated API walks its full lists", why);
        }
        return new Plan(rIt, jIt, true, NO_TERMS, NO_TERMS);
    }

    /**
     * Whether the census of the empty-Beardifier patch is armed: null when it is, otherwise the reason it is
     * not. Read reflectively and cached after the first read.
     */
    static String census() {
        // Cached value: null means not read yet and "" means armed. Any other string is the
        // reason, a failed read included, and it is kept for the rest of the run.
        String r = censusResult;
        if (r == null) {
            try {
                Class<?> c = Class.forName("bons.furious.patch.beardifier.EmptyBeardifiers", true,
                        IapiBounds.class.getClassLoader());
                Object census = c.getMethod("census").invoke(null);
                boolean armed = (Boolean) census.getClass().getMethod("armed").invoke(census);
                r = armed ? "" : String.valueOf(census.getClass().getMethod("detail").invoke(census));
            } catch (Throwable t) {
                r = "the census could not be read (" + t + ")";
            }
            censusResult = r;
        }
        return r.isEmpty() ? null : r;
    }

    /**
     * Points the views at the terms of one query: the column's candidates (built once per (x, z)) whose Y
     * range contains y, kept in their original order. A y outside the column's Y envelope skips the scan.
     */
    static void select(Plan p, int x, int y, int z, View rv, View jv) {
        // Low four bits of x and z also work for negative values: x = 17, z = -3 gives 1 | (13 <<
        // 4) = 209. Two columns sharing a slot just rebuild it in turn.
        int slot = (x & 15) | ((z & 15) << 4);
        // colBuilt is needed because colX and colZ start at 0 and would otherwise match column (0,
        // 0) before it was built.
        if (!p.colBuilt[slot] || p.colX[slot] != x || p.colZ[slot] != z) {
            buildColumn(p, slot, x, z);
        }
        rv.reset(p.rigids);
        // A column with no candidates keeps the envelope MAX_VALUE..MIN_VALUE, so every y lands
        // here and the loop never runs.
        if (y < p.colRLo[slot] || y > p.colRHi[slot]) {
            // outside the union of every candidate's range: no rigid term can contribute
        } else {
            for (int i : p.colR[slot]) {
                if (y >= p.ry0[i] && y <= p.ry1[i]) {
                    rv.add(i);
                }
            }
        }
        jv.reset(p.junctions);
        if (y < p.colJLo[slot] || y > p.colJHi[slot]) {
            return;
        }
        for (int i : p.colJ[slot]) {
            if (y >= p.jy0[i] && y <= p.jy1[i]) {
                jv.add(i);
            }
        }
    }

    /**
     * Builds the candidate lists and Y envelopes of one (x, z): the terms whose x and z ranges contain it, in
     * their original order.
     */
    private static void buildColumn(Plan p, int slot, int x, int z) {
        int[] r = new int[p.rigids.length];
        int nr = 0;
        int rlo = Integer.MAX_VALUE;
        // With these starting values an empty candidate list leaves an envelope that no y can fall
        // inside.
        int rhi = Integer.MIN_VALUE;
        for (int i = 0; i < p.rigids.length; i++) {
            if (p.rx0[i] <= p.rx1[i] && x >= p.rx0[i] && x <= p.rx1[i] && z >= p.rz0[i] && z <= p.rz1[i]) {
                r[nr++] = i;
                rlo = Math.min(rlo, p.ry0[i]);
                rhi = Math.max(rhi, p.ry1[i]);
            }
        }
        int[] j = new int[p.junctions.length];
        int nj = 0;
        int jlo = Integer.MAX_VALUE;
        int jhi = Integer.MIN_VALUE;
        for (int i = 0; i < p.junctions.length; i++) {
            if (p.jx0[i] <= p.jx1[i] && x >= p.jx0[i] && x <= p.jx1[i] && z >= p.jz0[i] && z <= p.jz1[i]) {
                j[nj++] = i;
                jlo = Math.min(jlo, p.jy0[i]);
                jhi = Math.max(jhi, p.jy1[i]);
            }
        }
        // Candidates are kept in ascending index order, so the views keep the terms in their
        // original order.
        p.colR[slot] = Arrays.copyOf(r, nr);
        p.colJ[slot] = Arrays.copyOf(j, nj);
        p.colRLo[slot] = rlo;
        p.colRHi[slot] = rhi;
        p.colJLo[slot] = jlo;
        p.colJHi[slot] = jhi;
        p.colX[slot] = x;
        p.colZ[slot] = z;
        p.colBuilt[slot] = true;
    }

    /**
     * A list iterator over the selected indices of a term array.
     */
    public static final class View implements ObjectListIterator<Object> {
        Object[] items = NO_TERMS;
        int[] idx = new int[8];
        int size;
        int pos;

        void reset(Object[] items) {
            this.items = items;
            this.size = 0;
            this.pos = 0;
            // idx is sized for every term, since select may add all of them. It grows to at least
            // 8 and never shrinks.
            if (idx.length < items.length) {
                idx = new int[Math.max(items.length, 8)];
            }
        }

        void add(int i) {
            // There is no bounds check. This relies on reset having sized idx to the item count
            // and on each index being added at most once per reset.
            idx[size++] = i;
        }

        /** The number of selected terms. */
        public int size() {
            return size;
        }

        @Override
        public boolean hasNext() {
            return pos < size;
        }

        @Override
        public Object next() {
            if (pos >= size) {
                throw new NoSuchElementException();
            }
            return items[idx[pos++]];
        }

        @Override
        public boolean hasPrevious() {
            return pos > 0;
        }

        @Override
        public Object previous() {
            if (pos <= 0) {
                throw new NoSuchElementException();
            }
            return items[idx[--pos]];
        }

        @Override
        public int nextIndex() {
            return pos;
        }

        @Override
        public int previousIndex() {
            return pos - 1;
        }

        @Override
        public int back(int n) {
            // The move is clamped to 0..pos, so back(Integer.MAX_VALUE) rewinds to the start and
            // reports how far it moved.
            int moved = Math.min(Math.max(n, 0), pos);
            pos -= moved;
            return moved;
        }

        @Override
        public int skip(int n) {
            // The move is clamped to what is left, so skip never passes size.
            int moved = Math.min(Math.max(n, 0), size - pos);
            pos += moved;
            return moved;
        }
    }

    private IapiBounds() {
    }
}
