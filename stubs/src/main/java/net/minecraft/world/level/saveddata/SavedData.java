// Stand-in for Minecraft's SavedData: only the members this project calls or its mixins name.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
