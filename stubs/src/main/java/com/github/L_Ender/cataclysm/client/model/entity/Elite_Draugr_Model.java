// Stand-in for the targeted mod's Elite_Draugr_Model: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.client.model.entity;

import com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.Draugar.Elite_Draugr_Entity;
import net.minecraft.client.model.geom.ModelPart;

public class Elite_Draugr_Model {
    private final ModelPart root;

    public Elite_Draugr_Model(ModelPart root) {
        this.root = root;
    }

    public void setupAnim(Elite_Draugr_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
