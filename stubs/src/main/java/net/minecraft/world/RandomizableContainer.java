// Stand-in for Minecraft's RandomizableContainer: only the members this project calls or its mixins name.
package net.minecraft.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public interface RandomizableContainer extends Container {
    ResourceKey<LootTable> getLootTable();
}
