// Stand-in for the targeted mod's LDLMetadataSection: only the members this project calls or its mixins name.
package com.lowdragmc.lowdraglib.client.model.custommodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class LDLMetadataSection {
    public static final LDLMetadataSection MISSING = new LDLMetadataSection();
    private static final Map<ResourceLocation, LDLMetadataSection> CACHE = new HashMap<>();

    public static LDLMetadataSection getMetadata(ResourceLocation location) {
        Optional<LDLMetadataSection> cached = Optional.ofNullable(CACHE.get(location));
        if (cached.isPresent()) return cached.get();
        Optional<LDLMetadataSection> section = Optional.empty();
        LDLMetadataSection metadata = section.get();
        CACHE.put(location, metadata);
        return metadata;
    }
}
