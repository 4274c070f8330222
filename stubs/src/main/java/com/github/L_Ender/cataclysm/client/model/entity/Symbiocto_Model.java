// Stand-in for the targeted mod's Symbiocto_Model: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.client.model.entity;

import com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.AcropolisMonsters.Symbiocto_Entity;
import net.minecraft.client.model.geom.ModelPart;

public class Symbiocto_Model {
    private final ModelPart root;

    public Symbiocto_Model(ModelPart root) {
        this.root = root;
    }

    public void setupAnim(Symbiocto_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
