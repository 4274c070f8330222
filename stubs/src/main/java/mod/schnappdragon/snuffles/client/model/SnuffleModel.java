// Stand-in for the targeted mod's SnuffleModel: only the members this project calls or its mixins name.
package mod.schnappdragon.snuffles.client.model;

import com.google.common.collect.ImmutableList;
import net.minecraft.client.model.geom.ModelPart;

public class SnuffleModel {
    private final ModelPart body, rightHindLeg, leftHindLeg, rightFrontLeg, leftFrontLeg;

    public SnuffleModel(ModelPart body, ModelPart rightHindLeg, ModelPart leftHindLeg, ModelPart rightFrontLeg, ModelPart leftFrontLeg) {
        this.body = body;
        this.rightHindLeg = rightHindLeg;
        this.leftHindLeg = leftHindLeg;
        this.rightFrontLeg = rightFrontLeg;
        this.leftFrontLeg = leftFrontLeg;
    }

    public Iterable<ModelPart> bodyParts() {
        return ImmutableList.of(body, rightHindLeg, leftHindLeg, rightFrontLeg, leftFrontLeg);
    }
}
