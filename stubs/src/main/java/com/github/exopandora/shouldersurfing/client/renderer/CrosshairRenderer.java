// Stand-in for the targeted mod's CrosshairRenderer: only the members this project calls or its mixins name.
package com.github.exopandora.shouldersurfing.client.renderer;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.api.math.Vec2f;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class CrosshairRenderer {
    public void renderTick(Camera camera, Matrix4f model, Matrix4f projection, float partialTick) {
        computeCrosshairOffset(IShoulderSurfing.getInstance(), camera, model, projection, false, partialTick);
    }

    // The picked point, here the camera's own position, projected to the screen.
    private static Vec2f computeCrosshairOffset(IShoulderSurfing instance, Camera camera, Matrix4f model, Matrix4f projection, boolean dynamicCrosshair, float partialTick) {
        Vec3 at = camera.getPosition();
        Vector4f p = projection.transform(model.transform(new Vector4f((float) at.x, (float) at.y, (float) at.z, 1.0F)));
        return p.w == 0.0F ? new Vec2f(0.0F, 0.0F) : new Vec2f(p.x / p.w, p.y / p.w);
    }
}
