// Stand-in for Minecraft's MultiPackResourceManager: only the members this project calls or its mixins name.
package net.minecraft.server.packs.resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public class MultiPackResourceManager implements ResourceManager {
    private final Map<String, FallbackResourceManager> namespacedManagers = new HashMap<>();
    private final List<PackResources> packs;

    /**
     * Builds no per-namespace managers, unlike Minecraft, so getResourceStack here always gives an
     * empty list.
     */
    public MultiPackResourceManager(List<PackResources> packs) { this.packs = packs; }

    @Override
    public List<PackResources> listPacks() { return packs; }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) { return Optional.empty(); }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        FallbackResourceManager m = namespacedManagers.get(location.getNamespace());
        return m == null ? List.of() : m.getResourceStack(location);
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) { return Map.of(); }
}
