// Stand-in for the targeted mod's InterfaceBiomeSource: only the members this project calls or its mixins name.
package com.terraformersmc.biolith.impl.biome;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface InterfaceBiomeSource {
    ResourceKey<?> DIMENSION_TYPE_UNDEFINED = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension_type")),
            ResourceLocation.fromNamespaceAndPath("biolith", "undefined"));

    ResourceKey<?> biolith$getDimensionType();

    void biolith$setDimensionType(Holder<?> dimensionType);

    Object biolith$getBiomeEntries();
}
