// Stand-in for the targeted mod's Storm_Serpent_Model: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.client.model.entity;

import com.github.L_Ender.cataclysm.entity.projectile.Storm_Serpent_Entity;
import net.minecraft.client.model.geom.ModelPart;

public class Storm_Serpent_Model {
    private final ModelPart root;

    public Storm_Serpent_Model(ModelPart root) {
        this.root = root;
    }

    public void setupAnim(Storm_Serpent_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
