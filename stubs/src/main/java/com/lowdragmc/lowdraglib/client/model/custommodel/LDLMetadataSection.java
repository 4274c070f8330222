// Stand-in for the targeted mod's LDLMetadataSection: only the members this project calls or its mixins name.
package com.lowdragmc.lowdraglib.client.model.custommodel;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class LDLMetadataSection {
    public static final LDLMetadataSection MISSING = new LDLMetadataSection();

    public static LDLMetadataSection getMetadata(ResourceLocation location) {
        Optional<LDLMetadataSection> section = Optional.empty();
        return section.isPresent() ? section.get() : Optional.of(MISSING).get();
    }
}
