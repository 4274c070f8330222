// Stand-in for Minecraft's Inventory: only the members this project calls or its mixins name.
package net.minecraft.world.entity.player;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player player;

    public Inventory(Player player) { this.player = player; }

    @Override
    public int getContainerSize() { return 0; }

    @Override
    public ItemStack getItem(int slot) { return ItemStack.EMPTY; }

    @Override
    public void setChanged() {}
}
