/*
 * Checks that GeneratedPackIndex answers KubeJS generated-pack listings from an index built by one
 * walk over the generated map. Six entries are added, three of them in namespace kubejs under
 * recipes/. Listing twice must give those three in map order, while entrySet is walked only once.
 * Listing another pack type, or listing with the patch off, goes through KubeJS's own listing.
 */
package bons.furious.kubejs_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.kubejs_c49.GeneratedPackIndex;
import dev.latvian.mods.kubejs.script.data.GeneratedData;
import dev.latvian.mods.kubejs.script.data.KubeFileResourcePack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import org.junit.jupiter.api.Test;

class GeneratedPackIndexTest {
    /**
     * Collects, in the order reported, the ids the pack lists for namespace kubejs under recipes.
     */
    static List<ResourceLocation> list(KubeFileResourcePack pack, PackType type) {
        List<ResourceLocation> seen = new ArrayList<>();
        pack.listResources(type, "kubejs", "recipes", (id, data) -> seen.add(id));
        return seen;
    }

    @Test
    void aFolderListsItsEntriesInMapOrder() {
        // Held in an array so that the anonymous map can increment it.
        int[] walks = {0};
        // Each entrySet call counts as one walk over the generated data.
        Map<ResourceLocation, GeneratedData> map = new HashMap<>() {
            @Override
            public Set<Map.Entry<ResourceLocation, GeneratedData>> entrySet() {
                walks[0]++;
                return super.entrySet();
            }
        };
        KubeFileResourcePack pack = new KubeFileResourcePack(PackType.SERVER_DATA) {
            @Override
            public Map<ResourceLocation, GeneratedData> getGenerated() { return map; }
        };
        // Chosen to test the prefix. recipes_old/c shares the text recipes but not recipes/,
        // tags/d is another folder, other:recipes/e is another namespace, and recipes/sub/f lies
        // in a subfolder and is still kept.
        for (String id : new String[] {"kubejs:recipes/b.json", "kubejs:recipes/a.json", "kubejs:recipes_old/c.json",
                "kubejs:tags/d.json", "other:recipes/e.json", "kubejs:recipes/sub/f.json"}) {
            ResourceLocation rl = ResourceLocation.parse(id);
            pack.getGenerated().put(rl, new GeneratedData(rl, () -> new byte[0]));
        }
        // The expected order comes from the HashMap's own key order, so the listing must follow
        // map order rather than insertion or sorted order.
        List<ResourceLocation> expected = pack.getGenerated().keySet().stream()
            .filter(rl -> rl.getNamespace().equals("kubejs") && rl.getPath().startsWith("recipes/")).toList();
        assertEquals(3, expected.size());
        assertEquals(expected, list(pack, PackType.SERVER_DATA));
        assertEquals(expected, list(pack, PackType.SERVER_DATA));
        assertEquals(1, walks[0]); // one walk builds the index, both listings use it

        // another pack type runs KubeJS's own listing, which has nothing for it
        assertTrue(list(pack, PackType.CLIENT_RESOURCES).isEmpty());
        GeneratedPackIndex.enabled = false;
        try {
            assertEquals(expected, list(pack, PackType.SERVER_DATA));
            // The unpatched listing walks the map again, raising the count from one to two.
            assertEquals(2, walks[0]);
        } finally {
            GeneratedPackIndex.enabled = true;
        }
    }
}
