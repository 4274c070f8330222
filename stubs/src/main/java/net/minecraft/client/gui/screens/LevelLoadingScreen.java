// Stand-in for Minecraft's LevelLoadingScreen: only the members this project calls or its mixins name.
package net.minecraft.client.gui.screens;

public class LevelLoadingScreen extends Screen {
}
