/*
 * Covers two server tick behaviours. LevelTicks asks the level only once whether a chunk with a
 * due tick is ticking, rather than on every pass, until startTickingChunk wakes the chunk. The
 * Level subclass counts those questions and sets the answer. Separately, tickBlockEntities leaves
 * removed tickers in place during a walk and compacts the list afterwards, keeping the order of
 * the rest.
 */
package bons.furious.vanilla_tick_lists;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.ticks.LevelChunkTicks;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;
import org.junit.jupiter.api.Test;

class TickParkTest {
    static final class Level extends ServerLevel {
        int checks;
        boolean ticking;

        @Override
        public boolean isPositionTickingWithEntitiesLoaded(long chunk) {
            checks++;
            return ticking;
        }

        /**
         * Exposes the level's ticker list to the tests.
         */
        List<TickingBlockEntity> tickers() { return blockEntityTickers; }
    }

    /** Walks three times; returns the checks made and the ticks run. */
    private static int[] walk(boolean wakeAfterTwo) {
        Level level = new Level();
        LevelTicks<Block> ticks = level.getBlockTicks();
        // Chunk (2, 3) covers x 32 to 47 and z 48 to 63, so the tick at (33, 64, 49) falls inside
        // it.
        ChunkPos pos = new ChunkPos(2, 3);
        ticks.addContainer(pos, new LevelChunkTicks<>());
        // Due at game time 5, so every pass from time 10 on finds the tick overdue.
        ticks.schedule(new ScheduledTick<>(new Block(), new BlockPos(33, 64, 49), 5L, 0L));
        int[] ran = {0};
        ticks.tick(10L, 100, (p, b) -> ran[0]++);
        ticks.tick(11L, 100, (p, b) -> ran[0]++);
        // After two passes with the chunk not ticking, the level has been asked once.
        int twoWalks = level.checks;
        if (wakeAfterTwo) {
            level.ticking = true;
            // Once woken, the next pass asks again, gets true and runs the tick.
            level.startTickingChunk(new LevelChunk(level, pos));
        }
        ticks.tick(12L, 100, (p, b) -> ran[0]++);
        return new int[] {twoWalks, level.checks, ran[0]};
    }

    @Test
    void parkedChunkIsTestedOnceUntilItStartsTicking() {
        // One check over the two idle passes, a second after waking, and the single scheduled tick
        // ran.
        int[] r = walk(true);
        assertEquals(1, r[0]);
        assertEquals(2, r[1]);
        assertEquals(1, r[2]);
        TickPark.SHADOW = true;
        try {
            // With TickPark.SHADOW set and no wake-up, each of the three passes asks, giving 3.
            assertEquals(3, walk(false)[1]);
        } finally {
            TickPark.SHADOW = false;
        }
    }

    @Test
    void removedTickersAreCompactedInOrder() {
        Level level = new Level();
        List<String> ticked = new ArrayList<>();
        // Names starting with - report themselves removed, so b and d must never tick.
        for (String name : new String[] {"a", "-b", "c", "-d", "e"}) {
            level.addBlockEntityTicker(new TickingBlockEntity() {
                // Each ticker records its name and the list size at the moment it ticks.
                public void tick() { ticked.add(name + level.tickers().size()); }

                public boolean isRemoved() { return name.startsWith("-"); }

                public String toString() { return name; }
            });
        }
        level.tickBlockEntities();
        // the removed tickers stay in the list during the walk and go in one pass after it
        assertEquals(List.of("a5", "c5", "e5"), ticked);
        // Only a, c and e remain, in the order they were added.
        assertEquals("[a, c, e]", level.tickers().toString());
    }
}
