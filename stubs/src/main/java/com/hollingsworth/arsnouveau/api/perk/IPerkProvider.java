// Stand-in for the targeted mod's IPerkProvider: an item that hands out the perk holder of its stacks.
package com.hollingsworth.arsnouveau.api.perk;

import com.hollingsworth.arsnouveau.common.items.data.ArmorPerkHolder;

import net.minecraft.world.item.ItemStack;

public interface IPerkProvider {
    ArmorPerkHolder getPerkHolder(ItemStack stack);
}
