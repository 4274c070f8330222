// Stand-in for Minecraft's Screen: only the members this project calls or its mixins name.
package net.minecraft.client.gui.screens;

public abstract class Screen {
    public static boolean hasControlDown() {
        return false;
    }

    protected void init() {
    }
}
