// Stand-in for the targeted mod's Urchinkin_Model: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.client.model.entity;

import com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.AcropolisMonsters.Urchinkin_Entity;
import net.minecraft.client.model.geom.ModelPart;

public class Urchinkin_Model {
    private final ModelPart root;

    public Urchinkin_Model(ModelPart root) {
        this.root = root;
    }

    public void setupAnim(Urchinkin_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
