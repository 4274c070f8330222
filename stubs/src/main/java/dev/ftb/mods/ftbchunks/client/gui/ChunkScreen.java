// Stand-in for the targeted mod's ChunkScreen: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.client.gui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;

public class ChunkScreen extends BaseScreen {
}
