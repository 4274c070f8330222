// Stand-in for Minecraft's BlockableEventLoop: only the members this project calls or its mixins name.
package net.minecraft.util.thread;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private final Thread owner = Thread.currentThread();

    /**
     * Always queues, whereas Minecraft runs the task at once when it need not schedule.
     */
    @Override
    public void execute(Runnable task) { pendingRunnables.add(task); }

    public boolean isSameThread() { return Thread.currentThread() == owner; }

    public boolean pollTask() {
        Runnable task = pendingRunnables.poll();
        if (task == null) return false;
        task.run();
        return true;
    }

    public int getPendingTasksCount() { return pendingRunnables.size(); }
}
