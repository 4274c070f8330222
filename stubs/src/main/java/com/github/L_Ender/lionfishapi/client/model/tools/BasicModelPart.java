// Stand-in for the targeted mod's BasicModelPart: only the members this project calls or its mixins name.
package com.github.L_Ender.lionfishapi.client.model.tools;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public class BasicModelPart {
    public void translateAndRotate(PoseStack poseStack) {
        new Quaternionf();
    }
}
