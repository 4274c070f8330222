// Stand-in for the targeted mod's ScreenWrapper: only the members this project calls or its mixins name.
package dev.ftb.mods.ftblibrary.ui;

import net.minecraft.client.gui.screens.Screen;

public class ScreenWrapper extends Screen {
    private final BaseScreen wrappedGui;

    public ScreenWrapper(BaseScreen wrappedGui) {
        this.wrappedGui = wrappedGui;
    }

    public BaseScreen getGui() {
        return wrappedGui;
    }
}
