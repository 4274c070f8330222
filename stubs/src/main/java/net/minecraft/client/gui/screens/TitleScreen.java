// Stand-in for Minecraft's TitleScreen: only the members this project calls or its mixins name.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
    @Override
    protected void init() {
    }
}
