/*
 * Tests two frame-budget behaviours on a client level. Light update jobs queued past a per-poll
 * budget wait for a later poll, then run in queue order. The ambient animation pass moves from
 * tick() to the next runTick. The Level subclass records each animateTick call. client() wires a
 * Minecraft to that level, a fixed player position and a game mode. Each test clears one
 * FrameBudget flag, restoring it in finally, to show the path without it.
 */
package bons.furious.vanilla_frame_budget;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.vanilla_frame_budget.FrameBudget;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.Test;

class FrameBudgetTest {
    static final class Level extends ClientLevel {
        final List<int[]> ambient = new ArrayList<>();

        @Override
        public void animateTick(int x, int y, int z) {
            ambient.add(new int[] {x, y, z});
        }
    }

    /**
     * The player stands at (10.5, 64, -2.5), so the ambient pass has a known centre.
     */
    static Minecraft client(ClientLevel level) {
        Minecraft mc = new Minecraft();
        mc.level = level;
        mc.player = new LocalPlayer() {
            @Override public double getX() { return 10.5; }
            @Override public double getY() { return 64.0; }
            @Override public double getZ() { return -2.5; }
        };
        mc.gameMode = new MultiPlayerGameMode();
        return mc;
    }

    @Test
    void lightJobsPastTheBudgetWaitForTheNextFrameInOrder() {
        Level level = new Level();
        client(level);
        List<Integer> ran = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            int job = i;
            level.queueLightUpdate(() -> {
                // Each job spins for about 0.2 ms, so 100 jobs take about 20 ms, enough to overrun
                // the budget and leave some jobs queued.
                long until = System.nanoTime() + 200_000;
                while (System.nanoTime() < until) Thread.onSpinWait();
                ran.add(job);
            });
        }
        level.pollLightUpdates();
        int first = ran.size();
        // The first poll must run some jobs but not all.
        assertTrue(first > 0 && first < 100, "ran " + first);
        FrameBudget.lightEnabled = false;
        try {
            // With the light budget off, one poll drains the rest. The final list proves that jobs
            // 0 to 99 each ran once, in order.
            level.pollLightUpdates();
        } finally {
            FrameBudget.lightEnabled = true;
        }
        assertEquals(IntStream.range(0, 100).boxed().toList(), ran);
    }

    @Test
    void theAmbientPassRunsAtTheNextFrame() {
        Level level = new Level();
        Minecraft mc = client(level);
        mc.tick();
        assertTrue(level.ambient.isEmpty());
        mc.runTick(true);
        assertEquals(1, level.ambient.size());
        // The position floors to (10, 64, -3): -2.5 goes down to -3, not toward zero.
        assertArrayEquals(new int[] {10, 64, -3}, level.ambient.get(0));

        FrameBudget.ambientEnabled = false;
        try {
            // With the flag off, tick() runs the ambient pass itself, making two calls.
            mc.tick();
        } finally {
            FrameBudget.ambientEnabled = true;
        }
        assertEquals(2, level.ambient.size());
    }
}
