// Stand-in for the targeted mod's CorpseEntity: only the members this project calls or its mixins name.
package de.maxhenkel.corpse.entities;

import de.maxhenkel.corpse.corelib.death.Death;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class CorpseEntity extends Entity {
    protected Death death;

    public boolean isMainInventoryEmpty() {
        return death.getMainInventory().stream().allMatch(ItemStack::isEmpty)
                && death.getArmorInventory().stream().allMatch(ItemStack::isEmpty)
                && death.getOffHandInventory().stream().allMatch(ItemStack::isEmpty);
    }

    public boolean isAdditionalInventoryEmpty() {
        return death.getAdditionalItems().stream().allMatch(ItemStack::isEmpty);
    }
}
