// Stand-in for the targeted mod's SidedInventoryComponent: only the members this project calls or its mixins name.
package com.hrznstudio.titanium.component.inventory;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class SidedInventoryComponent {
    public int isValidForAnySlot(IItemHandler dest, ItemStack stack) {
        return -1;
    }
}
