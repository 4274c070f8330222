// Stand-in for Minecraft's IoSupplier: only the members this project calls or its mixins name.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
