// Stand-in for Minecraft's DebugScreenOverlay: only the members this project calls or its mixins name.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean renderDebug;

    public boolean showDebugScreen() {
        return renderDebug;
    }
}
