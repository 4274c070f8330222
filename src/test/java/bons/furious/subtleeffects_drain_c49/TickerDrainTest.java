package bons.furious.subtleeffects_drain_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.subtleeffects_drain_c49.TickerDrain;
import einstein.subtle_effects.ticking.tickers.Ticker;
import einstein.subtle_effects.ticking.tickers.TickerManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class TickerDrainTest {
    static final class Counted extends Ticker {
        final boolean dies;
        int ticks;

        Counted(boolean dies) { this.dies = dies; }

        @Override
        public void tick() {
            ticks++;
            if (dies) remove();
        }
    }

    /** 40 dying tickers, one of them listed twice (so queued twice), and two live ones, one listed twice. */
    static List<Counted> run() {
        List<Counted> all = new ArrayList<>();
        for (int i = 0; i < 40; i++) all.add(new Counted(true));
        Counted live = new Counted(false), twice = new Counted(false);
        all.add(live);
        all.add(twice);
        all.forEach(TickerManager::add);
        TickerManager.add(all.get(7));
        TickerManager.add(twice);
        TickerManager.tick();
        TickerManager.tick();
        return all;
    }

    static void assertLeftAsPerTickerRemoval(List<Counted> all) {
        assertEquals(2, all.get(7).ticks);
        assertEquals(1, all.get(8).ticks);
        assertEquals(2, all.get(40).ticks);
        assertEquals(4, all.get(41).ticks);
    }

    @Test
    void manyRemovalsAreDrainedInOnePass() {
        long passes = TickerDrain.passes;
        List<Counted> all = run();
        assertLeftAsPerTickerRemoval(all);
        assertEquals(passes + 1, TickerDrain.passes);
        all.get(40).remove();
        all.get(41).remove();
        TickerManager.tick();

        TickerDrain.enabled = false;
        try {
            all = run();
        } finally {
            TickerDrain.enabled = true;
        }
        assertLeftAsPerTickerRemoval(all);
        assertEquals(passes + 1, TickerDrain.passes);
        all.get(40).remove();
        all.get(41).remove();
        TickerManager.tick();
    }
}
