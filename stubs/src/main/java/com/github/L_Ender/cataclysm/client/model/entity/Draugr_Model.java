// Stand-in for the targeted mod's Draugr_Model: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.client.model.entity;

import com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.Draugar.Draugr_Entity;
import net.minecraft.client.model.geom.ModelPart;

public class Draugr_Model {
    private final ModelPart root;

    public Draugr_Model(ModelPart root) {
        this.root = root;
    }

    public void setupAnim(Draugr_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
