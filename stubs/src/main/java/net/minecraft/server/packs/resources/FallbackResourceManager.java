// Stand-in for Minecraft's FallbackResourceManager: only the members this project calls or its mixins name.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public class FallbackResourceManager implements ResourceManager {
    protected final List<PackEntry> fallbacks = new ArrayList<>();

    public void push(PackResources pack) { push(pack, null); }

    public void push(PackResources pack, Predicate<ResourceLocation> filter) { fallbacks.add(new PackEntry(pack, filter)); }

    @Override
    public List<PackResources> listPacks() { return fallbacks.stream().map(e -> e.resources).toList(); }

    /**
     * Always empty here, as are getResourceStack and listResources below, whereas Minecraft
     * searches the pushed packs from last to first.
     */
    @Override
    public Optional<Resource> getResource(ResourceLocation location) { return Optional.empty(); }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) { return List.of(); }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) { return Map.of(); }

    static final class PackEntry {
        private final PackResources resources;
        private final Predicate<ResourceLocation> filter;

        PackEntry(PackResources resources, Predicate<ResourceLocation> filter) {
            this.resources = resources;
            this.filter = filter;
        }
    }
}
