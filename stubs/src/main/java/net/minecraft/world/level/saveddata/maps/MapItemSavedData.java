// Stand-in for Minecraft's MapItemSavedData: only the members this project calls or its mixins name.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.world.level.saveddata.SavedData;

public class MapItemSavedData extends SavedData {
}
