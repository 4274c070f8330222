// Stand-in for the targeted mod's Netherite_Ministrosity_Model: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.client.model.entity;

import com.github.L_Ender.cataclysm.entity.Pet.Netherite_Ministrosity_Entity;
import net.minecraft.client.model.geom.ModelPart;

public class Netherite_Ministrosity_Model {
    private final ModelPart root;

    public Netherite_Ministrosity_Model(ModelPart root) {
        this.root = root;
    }

    public void setupAnim(Netherite_Ministrosity_Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
