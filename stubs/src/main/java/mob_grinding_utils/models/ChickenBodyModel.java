// Stand-in for the targeted mod's ChickenBodyModel: only the members this project calls or its mixins name.
package mob_grinding_utils.models;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class ChickenBodyModel {
    private final ModelPart root;

    public ChickenBodyModel(ModelPart root) {
        this.root = root;
    }

    public static LayerDefinition createBodyLayer() {
        return new LayerDefinition();
    }
}
