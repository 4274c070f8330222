// Stand-in for Minecraft's ProfilerFiller: only the members this project calls or its mixins name.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    void push(String name);

    void pop();

    void incrementCounter(String name);
}
