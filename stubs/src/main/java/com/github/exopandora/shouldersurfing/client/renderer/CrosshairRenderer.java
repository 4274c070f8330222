// Stand-in for the targeted mod's CrosshairRenderer: only the members this project calls or its mixins name.
package com.github.exopandora.shouldersurfing.client.renderer;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.api.math.Vec2f;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;

public class CrosshairRenderer {
    public void renderTick(Camera camera, Matrix4f model, Matrix4f projection, float partialTick) {
        computeCrosshairOffset(IShoulderSurfing.getInstance(), camera, model, projection, false, partialTick);
    }

    private static Vec2f computeCrosshairOffset(IShoulderSurfing instance, Camera camera, Matrix4f model, Matrix4f projection, boolean dynamicCrosshair, float partialTick) {
        return null;
    }
}
