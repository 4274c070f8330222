// Stand-in for Minecraft's EntityModelSet: only the members this project calls or its mixins name.
package net.minecraft.client.model.geom;

import java.util.Map;
import net.minecraft.server.packs.resources.ResourceManager;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation location) {
        return new ModelPart(Map.of());
    }

    public void onResourceManagerReload(ResourceManager resourceManager) {
    }
}
