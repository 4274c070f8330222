// Stand-in for Minecraft's Container: only the members this project calls or its mixins name.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setChanged();
}
