// Stand-in for the targeted mod's ResourcePackGeoRegistry: only the members this project calls or its mixins name.
package punchy.client.model;

import net.minecraft.server.packs.resources.ResourceManager;

public class ResourcePackGeoRegistry {
    public static void load(ResourceManager manager) {
    }

    public static void loadGeoModels(ResourceManager manager) {
    }

    public static void loadModelBones(ResourceManager manager) {
    }
}
