// Stand-in for NeoForge's IItemHandler: only the members this project calls or its mixins name.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
