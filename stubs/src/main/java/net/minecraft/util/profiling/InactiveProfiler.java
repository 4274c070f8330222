// Stand-in for Minecraft's InactiveProfiler: only the members this project calls or its mixins name.
package net.minecraft.util.profiling;

public class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();

    private InactiveProfiler() {
    }

    @Override
    public void push(String name) {
    }

    @Override
    public void pop() {
    }

    @Override
    public void incrementCounter(String name) {
    }
}
