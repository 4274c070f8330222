// Stand-in for Minecraft's TickTask: only the members this project calls or its mixins name.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    @Override
    public void run() { runnable.run(); }
}
