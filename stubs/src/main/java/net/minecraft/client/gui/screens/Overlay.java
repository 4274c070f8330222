// Stand-in for Minecraft's Overlay: only the members this project calls or its mixins name.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
