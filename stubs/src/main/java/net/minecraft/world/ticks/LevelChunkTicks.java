// Stand-in for Minecraft's LevelChunkTicks: only the members this project calls or its mixins name.
package net.minecraft.world.ticks;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.function.BiConsumer;

public class LevelChunkTicks<T> {
    private final PriorityQueue<ScheduledTick<T>> tickQueue =
            new PriorityQueue<>(Comparator.<ScheduledTick<T>>comparingLong(ScheduledTick::triggerTick).thenComparingLong(ScheduledTick::subTickOrder));
    private BiConsumer<LevelChunkTicks<T>, ScheduledTick<T>> onTickAdded;

    public void setOnTickAdded(BiConsumer<LevelChunkTicks<T>, ScheduledTick<T>> onTickAdded) {
        this.onTickAdded = onTickAdded;
    }

    /**
     * Queues a duplicate of a position and type again, unlike Minecraft, which drops a tick
     * already scheduled there.
     */
    public void schedule(ScheduledTick<T> tick) {
        tickQueue.add(tick);
        if (onTickAdded != null && tickQueue.peek() == tick) onTickAdded.accept(this, tick);
    }

    public ScheduledTick<T> peek() { return tickQueue.peek(); }

    public ScheduledTick<T> poll() { return tickQueue.poll(); }
}
