// Stand-in for the targeted mod's PerkUtil: only the members this project calls or its mixins name.
package com.hollingsworth.arsnouveau.api.util;

import com.hollingsworth.arsnouveau.api.perk.IPerkProvider;
import com.hollingsworth.arsnouveau.api.perk.PerkInstance;
import com.hollingsworth.arsnouveau.common.items.data.ArmorPerkHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class PerkUtil {
    public static ArmorPerkHolder getPerkHolder(ItemStack stack) {
        return stack.getItem() instanceof IPerkProvider provider ? provider.getPerkHolder(stack) : null;
    }

    public static List<PerkInstance> getPerksFromLiving(LivingEntity living) {
        return new ArrayList<>();
    }
}
