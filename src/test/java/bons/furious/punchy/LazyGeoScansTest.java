package bons.furious.punchy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import bons.furious.patch.punchy.LazyGeoScans;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.junit.jupiter.api.Test;
import punchy.client.model.ResourcePackGeoRegistry;

class LazyGeoScansTest {
    @Test
    void scansWaitForTheFirstRead() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("punchy", "geo/player.json");
        int[] scans = {0};
        ResourceManager manager = new ResourceManager() {
            public List<PackResources> listPacks() { return List.of(); }
            public Optional<Resource> getResource(ResourceLocation location) { return Optional.empty(); }
            public List<Resource> getResourceStack(ResourceLocation location) { return List.of(); }
            public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
                scans[0]++;
                return Map.of(id, new Resource());
            }
        };
        ResourcePackGeoRegistry.load(manager);
        assertEquals(0, scans[0]);
        assertNotNull(ResourcePackGeoRegistry.getGeoModel(id));
        assertEquals(2, scans[0]);
        assertNotNull(ResourcePackGeoRegistry.getBonesForTarget(id));
        assertEquals(2, scans[0]);

        LazyGeoScans.enabled = false;
        try {
            ResourcePackGeoRegistry.load(manager);
            assertEquals(4, scans[0]);
        } finally {
            LazyGeoScans.enabled = true;
        }
    }
}
