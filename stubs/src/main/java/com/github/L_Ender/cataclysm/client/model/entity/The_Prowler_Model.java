// Stand-in for the targeted mod's The_Prowler_Model: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.client.model.entity;

import com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.The_Prowler_Entity;
import net.minecraft.client.model.geom.ModelPart;

public class The_Prowler_Model {
    private final ModelPart root;

    public The_Prowler_Model(ModelPart root) {
        this.root = root;
    }

    public void setupAnim(The_Prowler_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
