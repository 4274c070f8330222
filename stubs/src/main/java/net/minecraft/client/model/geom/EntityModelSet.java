// Stand-in for Minecraft's EntityModelSet: only the members this project calls or its mixins name.
package net.minecraft.client.model.geom;

import java.util.Map;

public class EntityModelSet {
    public ModelPart bakeLayer(ModelLayerLocation location) {
        return new ModelPart(Map.of());
    }
}
