// Stand-in for Minecraft's LayerDefinition: only the members this project calls or its mixins name.
package net.minecraft.client.model.geom.builders;

import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    public ModelPart bakeRoot() {
        return new ModelPart(Map.of());
    }
}
