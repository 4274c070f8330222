// Stand-in for Minecraft's ReceivingLevelScreen: only the members this project calls or its mixins name.
package net.minecraft.client.gui.screens;

public class ReceivingLevelScreen extends Screen {
}
