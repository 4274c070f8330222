// Stand-in for Minecraft's ProgressScreen: only the members this project calls or its mixins name.
package net.minecraft.client.gui.screens;

public class ProgressScreen extends Screen {
    public ProgressScreen(boolean clearScreenAfterStop) {
    }
}
