// Stand-in for the targeted mod's Ancient_Remnant_Rework_Model: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.client.model.entity;

import com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.IABossMonsters.Ancient_Remnant.Ancient_Remnant_Entity;
import net.minecraft.client.model.geom.ModelPart;

public class Ancient_Remnant_Rework_Model {
    private final ModelPart root;

    public Ancient_Remnant_Rework_Model(ModelPart root) {
        this.root = root;
    }

    public void setupAnim(Ancient_Remnant_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
