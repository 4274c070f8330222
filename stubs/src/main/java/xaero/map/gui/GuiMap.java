// Stand-in for the targeted mod's GuiMap: only the members this project calls or its mixins name.
package xaero.map.gui;

import net.minecraft.client.gui.screens.Screen;

public class GuiMap extends Screen {
}
