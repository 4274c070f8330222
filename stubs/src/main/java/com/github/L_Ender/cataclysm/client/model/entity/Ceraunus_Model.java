// Stand-in for the targeted mod's Ceraunus_Model: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.client.model.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.client.model.geom.ModelPart;

public class Ceraunus_Model {
    private final ModelPart root;

    public Ceraunus_Model(ModelPart root) {
        this.root = root;
    }

    public void setupAnim(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
