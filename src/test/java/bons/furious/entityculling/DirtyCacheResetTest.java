/*
 * Checks that ArrayOcclusionCache.resetCache brings every position back to 0. This holds both
 * after a few writes, with no full clear, and after 10 layers of writes that exceed the 8192
 * entries the list can hold.
 */
package bons.furious.entityculling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.logisticscraft.occlusionculling.cache.ArrayOcclusionCache;
import org.junit.jupiter.api.Test;

class DirtyCacheResetTest {
    /**
     * Adds getCacheValue over a 64 by 64 square in each of the first zs layers; a sum of 0 means
     * every visited position reads 0.
     */
    private static int sum(ArrayOcclusionCache cache, int zs) {
        int sum = 0;
        for (int z = 0; z < zs; z++)
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 64; x++) sum += cache.getCacheValue(x, y, z);
        return sum;
    }

    @Test
    void resetLeavesEveryPositionUnknown() {
        ArrayOcclusionCache cache = new ArrayOcclusionCache(32);
        cache.setVisible(1, 2, 3);
        cache.setHidden(5, 6, 7);
        cache.getCacheValue(9, 9, 9);
        cache.setLastHidden();
        // The counter is zeroed just before the reset so only that reset's full clears are
        // counted.
        ArrayOcclusionCache.fullClears = 0;
        cache.resetCache();
        assertEquals(0, ArrayOcclusionCache.fullClears); // only the written bytes were zeroed
        assertEquals(0, sum(cache, 10));
        // 16 bytes per row, 64 rows per layer, 10 layers: 10240 written bytes, past the 8192 the list holds.
        for (int z = 0; z < 10; z++)
            for (int y = 0; y < 64; y++)
                for (int x = 0; x < 64; x += 4) cache.setVisible(x, y, z);
        cache.resetCache();
        assertEquals(0, sum(cache, 10));
    }
}
