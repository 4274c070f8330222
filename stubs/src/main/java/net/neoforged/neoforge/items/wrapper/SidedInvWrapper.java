// Stand-in for NeoForge's SidedInvWrapper: only the members this project calls or its mixins name.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class SidedInvWrapper implements IItemHandler {
    @Override
    public int getSlots() { return 0; }

    @Override
    public ItemStack getStackInSlot(int slot) { return ItemStack.EMPTY; }
}
