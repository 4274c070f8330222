// Stand-in for Minecraft's FontSet: only the members this project calls or its mixins name.
package net.minecraft.client.gui.font;

public class FontSet {
}
