// Stand-in for the targeted mod's ArmorPerkHolder: only the members this project calls or its mixins name.
package com.hollingsworth.arsnouveau.common.items.data;

import com.hollingsworth.arsnouveau.api.perk.PerkInstance;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class ArmorPerkHolder {
    private final List<PerkInstance> perks;

    public ArmorPerkHolder(List<PerkInstance> perks) {
        this.perks = perks;
    }

    public List<PerkInstance> getPerkInstances(ItemStack stack) {
        return perks;
    }
}
