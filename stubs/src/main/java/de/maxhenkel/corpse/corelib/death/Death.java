// Stand-in for the targeted mod's Death: only the members this project calls or its mixins name.
package de.maxhenkel.corpse.corelib.death;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Death {
    private NonNullList<ItemStack> mainInventory;
    private NonNullList<ItemStack> armorInventory;
    private NonNullList<ItemStack> offHandInventory;
    private NonNullList<ItemStack> additionalItems;

    public NonNullList<ItemStack> getMainInventory() {
        return mainInventory;
    }

    public NonNullList<ItemStack> getArmorInventory() {
        return armorInventory;
    }

    public NonNullList<ItemStack> getOffHandInventory() {
        return offHandInventory;
    }

    public NonNullList<ItemStack> getAdditionalItems() {
        return additionalItems;
    }
}
