// Stand-in for Ben's Sharks' BenssharksMod: only the members this project calls or its mixins name.
package net.mcreator.sharks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.util.Tuple;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class BenssharksMod {
    private static final Collection<Tuple<Runnable, Integer>> workQueue = new ConcurrentLinkedQueue<>();
    public static int ticks;

    public static void queueServerWork(int tick, Runnable action) {
        workQueue.add(new Tuple<>(action, tick));
    }

    public void tick(ServerTickEvent.Post event) {
        ticks++;
        List<Tuple<Runnable, Integer>> due = new ArrayList<>();
        for (Tuple<Runnable, Integer> work : workQueue) {
            work.setB(work.getB() - 1);
            if (work.getB() <= 0) due.add(work);
        }
        workQueue.removeAll(due);
        due.forEach(work -> work.getA().run());
    }
}
