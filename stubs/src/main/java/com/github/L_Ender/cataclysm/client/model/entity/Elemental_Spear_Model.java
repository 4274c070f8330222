// Stand-in for the targeted mod's Elemental_Spear_Model: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.client.model.entity;

import com.github.L_Ender.cataclysm.entity.projectile.Elemental_Spear_Entity;
import net.minecraft.client.model.geom.ModelPart;

public class Elemental_Spear_Model {
    private final ModelPart root;

    public Elemental_Spear_Model(ModelPart root) {
        this.root = root;
    }

    public void setupAnim(Elemental_Spear_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
