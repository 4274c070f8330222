package bons.furious.rpl_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.rpl_c49.RplIdleSkip;
import org.junit.jupiter.api.Test;
import rbasamoyai.ritchiesprojectilelib.chunkloading.ChunkManager;

class IdleSkipTest {
    @Test
    void anIdleManagerRunsOneTickThenSkips() {
        ChunkManager manager = new ChunkManager();
        long before = RplIdleSkip.skipped;
        manager.tick(null);
        manager.tick(null);
        manager.tick(null);
        assertEquals(before + 2, RplIdleSkip.skipped);
        RplIdleSkip.enabled = false;
        try {
            manager.tick(null);
        } finally {
            RplIdleSkip.enabled = true;
        }
        assertEquals(before + 2, RplIdleSkip.skipped);
    }
}
