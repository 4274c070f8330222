// Stand-in for Minecraft's ResourceManager: only the members this project calls or its mixins name.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    List<PackResources> listPacks();

    Optional<Resource> getResource(ResourceLocation location);

    List<Resource> getResourceStack(ResourceLocation location);

    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
