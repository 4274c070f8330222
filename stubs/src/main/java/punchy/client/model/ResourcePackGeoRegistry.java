// Stand-in for the targeted mod's ResourcePackGeoRegistry: only the members this project calls or its mixins name.
package punchy.client.model;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class ResourcePackGeoRegistry {
    private static final Map<ResourceLocation, BedrockGeoModel> GEO_MODELS = new HashMap<>();
    private static final Map<ResourceLocation, BedrockGeoModel> MODEL_BONES = new HashMap<>();

    public static void load(ResourceManager manager) {
        loadGeoModels(manager);
        loadModelBones(manager);
    }

    public static void loadGeoModels(ResourceManager manager) {
        GEO_MODELS.clear();
        for (ResourceLocation id : manager.listResources("geo", id -> true).keySet()) GEO_MODELS.put(id, new BedrockGeoModel());
    }

    public static void loadModelBones(ResourceManager manager) {
        MODEL_BONES.clear();
        for (ResourceLocation id : manager.listResources("bones", id -> true).keySet()) MODEL_BONES.put(id, new BedrockGeoModel());
    }

    public static BedrockGeoModel getGeoModel(ResourceLocation id) {
        return GEO_MODELS.get(id);
    }

    public static BedrockGeoModel getBonesForTarget(ResourceLocation id) {
        return MODEL_BONES.get(id);
    }
}
