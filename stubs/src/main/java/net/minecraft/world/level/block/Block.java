// Stand-in for Minecraft's Block: only the members this project calls or its mixins name.
package net.minecraft.world.level.block;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private final BlockState defaultState = new BlockState(this);

    /**
     * Always null here; Minecraft returns the block an item places, or air for items that place
     * none.
     */
    public static Block byItem(Item item) { return null; }

    public BlockState defaultBlockState() { return defaultState; }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.holders().filter(h -> h.value() == this).findFirst().orElse(null);
    }

    public BlockState withPropertiesOf(BlockState state) { return defaultState; }
}
