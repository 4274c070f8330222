// Stand-in for Minecraft's PackResources: only the members this project calls or its mixins name.
package net.minecraft.server.packs;

import java.io.InputStream;
import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public interface PackResources extends AutoCloseable {
    default void listResources(PackType type, String namespace, String path, ResourceOutput output) {
    }

    @Override
    default void close() {
    }

    @FunctionalInterface
    interface ResourceOutput extends BiConsumer<ResourceLocation, IoSupplier<InputStream>> {
    }
}
