// Stand-in for the targeted mod's GeneratedData: only the members this project calls or its mixins name.
package dev.latvian.mods.kubejs.script.data;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.IoSupplier;

public record GeneratedData(ResourceLocation id, Supplier<byte[]> data) implements IoSupplier<InputStream> {
    @Override
    public InputStream get() throws IOException {
        return new ByteArrayInputStream(data.get());
    }
}
