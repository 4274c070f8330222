package bons.furious.patch.lithostitched_c49;

import bons.furious.mixin.lithostitched_c49.WeightedEntryAccessor;

import dev.worldgen.lithostitched.worldgen.poolelement.DelegatingPoolElement;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code lithostitched_template_shuffle_arrays}: Lithostitched's weighted template pool shuffle,
 * done with plain arrays instead of streams. One random draw per entry, in entry order.
 */
public final class TemplateShuffle {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Gate, read live. */
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.lithostitchedTemplateShuffleArrays", "true"));

    private static volatile boolean announced;

    private TemplateShuffle() {}

    /**
     * Weighted shuffle of the entries' elements: each entry gets the key
     * {@code -value^(1/weight)}, lowered by 2 for prioritized elements, and the elements come
     * back in ascending key order.
     */
    public static List<StructurePoolElement> shuffle(List<?> entries,
                                                     RandomSource random) {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: lithostitched_template_shuffle_arrays applies"
                + " (Lithostitched's template pool shuffle uses arrays instead of streams)");
        }
        int n = entries.size();
        StructurePoolElement[] element = new StructurePoolElement[n];
        int[] weight = new int[n];
        boolean[] prioritized = new boolean[n];
        for (int i = 0; i < n; i++) {
            var e = (WeightedEntryAccessor) entries.get(i);
            var el = e.bons$lsElement();
            element[i] = el;
            weight[i] = e.bons$lsWeight();
            prioritized[i] = el instanceof DelegatingPoolElement delegating && delegating.prioritized();
        }
        double[] key = new double[n];
        for (int i = 0; i < n; i++) {
            float value = random.nextFloat();
            key[i] = -Math.pow(value, 1.0F / (float) weight[i]) + (double) (prioritized[i] ? -2 : 0);
        }
        int[] order = new int[n];
        for (int i = 0; i < n; i++) order[i] = i;
        if (n > 1) sort(order, key, n);
        StructurePoolElement[] out = new StructurePoolElement[n];
        for (int i = 0; i < n; i++) out[i] = element[order[i]];
        return Stream.of(out).toList();
    }

    /**
     * Stable sort of the index array {@code a} by ascending {@code key} in
     * {@code Double.compare} order: binary insertion sort for up to 32 elements, merge sort
     * above that.
     */
    static void sort(int[] a, double[] key, int n) {
        if (n <= 32) {
            for (int i = 1; i < n; i++) {
                int v = a[i];
                double kv = key[v];
                int lo = 0, hi = i;
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    if (Double.compare(kv, key[a[mid]]) < 0) hi = mid; else lo = mid + 1;
                }
                System.arraycopy(a, lo, a, lo + 1, i - lo);
                a[lo] = v;
            }
            return;
        }
        int[] tmp = new int[n];
        mergeSort(a, tmp, key, 0, n);
    }

    private static void mergeSort(int[] a, int[] tmp, double[] key, int from, int to) {
        if (to - from <= 32) {
            for (int i = from + 1; i < to; i++) {
                int v = a[i];
                double kv = key[v];
                int j = i - 1;
                while (j >= from && Double.compare(kv, key[a[j]]) < 0) {
                    a[j + 1] = a[j];
                    j--;
                }
                a[j + 1] = v;
            }
            return;
        }
        int mid = (from + to) >>> 1;
        mergeSort(a, tmp, key, from, mid);
        mergeSort(a, tmp, key, mid, to);
        // The two halves are already in order: no merge needed.
        if (Double.compare(key[a[mid - 1]], key[a[mid]]) <= 0) {
            return;
        }
        System.arraycopy(a, from, tmp, from, to - from);
        int i = from, j = mid, k = from;
        while (i < mid && j < to) {
            a[k++] = Double.compare(key[tmp[j]], key[tmp[i]]) < 0 ? tmp[j++] : tmp[i++];
        }
        while (i < mid) a[k++] = tmp[i++];
        while (j < to) a[k++] = tmp[j++];
    }
}
