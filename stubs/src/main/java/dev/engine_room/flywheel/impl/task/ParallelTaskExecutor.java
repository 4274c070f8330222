// Stand-in for the targeted mod's ParallelTaskExecutor: only the members this project calls or its mixins name.
package dev.engine_room.flywheel.impl.task;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public class ParallelTaskExecutor {
    private final Deque<Runnable> taskQueue = new ConcurrentLinkedDeque<>();
    private final AtomicBoolean running = new AtomicBoolean();
    private final int threadCount;
    private final Object taskLock = new Object();
    private final ThreadGroupNotifier taskNotifier = new ThreadGroupNotifier();

    public ParallelTaskExecutor(int threadCount) {
        this.threadCount = threadCount;
    }

    public void startWorkers() {
        if (running.getAndSet(true)) return;
        for (int i = 0; i < threadCount; i++) {
            WorkerThread worker = new WorkerThread();
            worker.setDaemon(true);
            worker.start();
        }
    }

    public void execute(Runnable task) {
        taskQueue.add(task);
        taskNotifier.postNotification();
    }

    public void stopWorkers() {
        running.set(false);
        synchronized (taskLock) {
            taskLock.notifyAll();
        }
    }

    public class WorkerThread extends Thread {
        @Override
        public void run() {
            while (running.get()) {
                Runnable task = taskQueue.pollFirst();
                if (task != null) task.run();
                else spinThenWait();
            }
        }

        void spinThenWait() {
            taskNotifier.awaitNotification();
        }
    }
}
