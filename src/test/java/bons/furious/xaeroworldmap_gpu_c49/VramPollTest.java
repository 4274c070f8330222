/*
 * Checks that a MapLimiter built with 0 queries free video memory once across two back-to-back
 * updates, while one built with 2 queries on each update; with VramPoll.enabled off, the first
 * limiter queries again.
 */
package bons.furious.xaeroworldmap_gpu_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.xaeroworldmap_gpu_c49.VramPoll;
import org.junit.jupiter.api.Test;
import xaero.map.MapLimiter;

class VramPollTest {
    @Test
    void driverIsAskedForFreeMemoryAtMostOncePerInterval() {
        MapLimiter nvidia = new MapLimiter(0);
        nvidia.updateAvailableVRAM();
        nvidia.updateAvailableVRAM();
        assertEquals(1, nvidia.vramQueries);
        MapLimiter other = new MapLimiter(2);
        other.updateAvailableVRAM();
        other.updateAvailableVRAM();
        assertEquals(2, other.vramQueries);
        VramPoll.enabled = false;
        try {
            nvidia.updateAvailableVRAM();
            assertEquals(2, nvidia.vramQueries);
        } finally {
            VramPoll.enabled = true;
        }
    }
}
