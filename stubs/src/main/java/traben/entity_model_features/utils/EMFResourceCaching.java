// Stand-in for the targeted mod's EMFResourceCaching: only the members this project calls or its mixins name.
package traben.entity_model_features.utils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class EMFResourceCaching {
    public static final Map<String, Boolean> RESOURCE_EXISTENCE_CACHE = new HashMap<>();

    public static void scanPrefix(ResourceManager manager, String prefix) {
        for (ResourceLocation id : manager.listResources(prefix, id -> true).keySet()) {
            RESOURCE_EXISTENCE_CACHE.put(id.toString(), true);
        }
    }

    public static boolean resourceExists(ResourceManager manager, ResourceLocation id) {
        Boolean known = RESOURCE_EXISTENCE_CACHE.get(id.toString());
        if (known != null) return known;
        boolean exists = manager.getResource(id).isPresent();
        RESOURCE_EXISTENCE_CACHE.put(id.toString(), exists);
        return exists;
    }

    public static void clearCache() {
        RESOURCE_EXISTENCE_CACHE.clear();
    }
}
