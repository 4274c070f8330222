// Stand-in for the targeted mod's BasicModelPart: only the members this project calls or its mixins name.
package com.github.L_Ender.lionfishapi.client.model.tools;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public class BasicModelPart {
    public float rotateAngleX, rotateAngleY, rotateAngleZ;

    public void translateAndRotate(PoseStack poseStack) {
        poseStack.last().pose().rotate(new Quaternionf().rotationZYX(rotateAngleZ, rotateAngleY, rotateAngleX));
    }
}
