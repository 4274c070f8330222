// Stand-in for Mojang's library type RenderSystem: only the members this project calls or its mixins name.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import org.joml.Matrix4f;

public class RenderSystem {
    private static volatile Thread renderThread;
    private static final Matrix4f projectionMatrix = new Matrix4f();

    public static void initRenderThread() {
        renderThread = Thread.currentThread();
    }

    public static boolean isOnRenderThread() {
        return Thread.currentThread() == renderThread;
    }

    public static Matrix4f getProjectionMatrix() {
        return projectionMatrix;
    }

    /**
     * enableBlend, bindTexture, setShaderTexture and setShader do nothing here, unlike Minecraft,
     * where they set render state.
     */
    public static void enableBlend() {
    }

    public static void bindTexture(int texture) {
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
    }

    public static void setShader(Supplier<ShaderInstance> shader) {
    }
}
