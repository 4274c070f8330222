// Stand-in for Minecraft's ReentrantBlockableEventLoop: only the members this project calls or its mixins name.
package net.minecraft.util.thread;

public abstract class ReentrantBlockableEventLoop<R extends Runnable> extends BlockableEventLoop<R> {
    public boolean runningTask() {
        return false;
    }
}
