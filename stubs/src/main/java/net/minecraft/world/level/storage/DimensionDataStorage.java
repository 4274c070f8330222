// Stand-in for Minecraft's DimensionDataStorage: only the members this project calls or its mixins name.
package net.minecraft.world.level.storage;

public class DimensionDataStorage {
}
