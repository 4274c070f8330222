// Stand-in for Minecraft's AbortableIterationConsumer: only the members this project calls or its mixins name.
package net.minecraft.util;

@FunctionalInterface
public interface AbortableIterationConsumer<T> {
    Continuation accept(T value);

    enum Continuation { CONTINUE, ABORT }
}
