// Stand-in for the targeted mod's ThreadGroupNotifier: only the members this project calls or its mixins name.
package dev.engine_room.flywheel.impl.task;

public class ThreadGroupNotifier {
    public synchronized void postNotification() {
        notifyAll();
    }

    public synchronized void awaitNotification() {
        try {
            wait(50L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
