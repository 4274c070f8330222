// Stand-in for Minecraft's GameRenderer: only the members this project calls or its mixins name.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static ShaderInstance positionTexShader;
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    public static ShaderInstance getPositionTexShader() {
        return positionTexShader;
    }

    public void render(net.minecraft.client.DeltaTracker deltaTracker, boolean renderLevel) {
    }
}
