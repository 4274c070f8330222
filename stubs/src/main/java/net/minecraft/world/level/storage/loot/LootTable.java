// Stand-in for Minecraft's LootTable: only the members this project calls or its mixins name.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
