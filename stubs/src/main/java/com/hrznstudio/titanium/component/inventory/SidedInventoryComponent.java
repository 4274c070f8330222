// Stand-in for the targeted mod's SidedInventoryComponent: only the members this project calls or its mixins name.
package com.hrznstudio.titanium.component.inventory;

import com.hrznstudio.titanium.util.FacingUtil;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

public class SidedInventoryComponent {
    /**
     * Unlike Titanium's transfer, this moves no items and ignores sideness and maxTransfer. It
     * only reports whether some non-empty origin stack has an empty destination slot.
     */
    public boolean transfer(FacingUtil.Sideness sideness, IItemHandler origin, IItemHandler destination, int maxTransfer) {
        boolean found = false;
        for (int i = 0; i < origin.getSlots(); i++) {
            ItemStack stack = origin.getStackInSlot(i);
            found |= isValidForAnySlot(destination, stack) != -1 && !stack.isEmpty();
        }
        return found;
    }

    public int isValidForAnySlot(IItemHandler dest, ItemStack stack) {
        for (int i = 0; i < dest.getSlots(); i++) {
            if (dest.getStackInSlot(i).isEmpty()) return i;
        }
        return -1;
    }
}
