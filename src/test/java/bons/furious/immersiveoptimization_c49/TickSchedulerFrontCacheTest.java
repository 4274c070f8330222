/*
 * Verifies that IoFrontCache lets a repeated shouldTick for the same level and position skip both
 * the level-data lookup and the block-entity priority lookup until tickLevel runs. An anonymous
 * TickScheduler counts the level-data lookups and a HashMap subclass counts the priority lookups.
 * The same tick sequence is run once with the cache and once without.
 */
package bons.furious.immersiveoptimization_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.immersiveoptimization_c49.IoFrontCache;
import java.util.HashMap;
import java.util.function.Function;
import net.conczin.immersive_optimization.TickScheduler;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class TickSchedulerFrontCacheTest {
    /**
     * Counters shared by the overrides below: scheduler() resets dataLookups, but only the test
     * resets priorityLookups.
     */
    int dataLookups, priorityLookups;

    private TickScheduler scheduler(ServerLevel level) {
        TickScheduler scheduler = new TickScheduler() {
            @Override
            public LevelData getLevelData(Level l) {
                dataLookups++;
                return super.getLevelData(l);
            }
        };
        // Installing the counting map itself calls getLevelData, which is why dataLookups is set
        // back to zero before the scheduler is returned.
        scheduler.getLevelData(level).blockEntityPriorities = new HashMap<Long, Integer>() {
            @Override
            public Integer computeIfAbsent(Long key, Function<? super Long, ? extends Integer> f) {
                priorityLookups++;
                return super.computeIfAbsent(key, f);
            }
        };
        dataLookups = 0;
        return scheduler;
    }

    /**
     * Three shouldTick calls on position 42, with tickLevel before the third. Cached, the second
     * call hits and the third looks up again, giving two of each. Uncached, each of the three
     * calls looks up once.
     */
    private void ticks(TickScheduler scheduler, ServerLevel level) {
        scheduler.shouldTick(level, 42L);
        scheduler.shouldTick(level, 42L);
        scheduler.tickLevel(level);
        scheduler.shouldTick(level, 42L);
    }

    @Test
    void repeatCallsSkipBothLookups() {
        ServerLevel level = new ServerLevel();
        ticks(scheduler(level), level);
        assertEquals(2, dataLookups);
        assertEquals(2, priorityLookups);
        IoFrontCache.enabled = false;
        try {
            // scheduler() does not clear this counter, so it is zeroed here before the uncached
            // run.
            priorityLookups = 0;
            ticks(scheduler(level), level);
            assertEquals(3, dataLookups);
            assertEquals(3, priorityLookups);
        } finally {
            IoFrontCache.enabled = true;
        }
    }
}
