// Stand-in for Minecraft's Item: only the members this project calls or its mixins name.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public class Item {
    public Holder.Reference<Item> builtInRegistryHolder() { return null; }

    public String getDescriptionId() { return null; }

    public String getCreatorModId(ItemStack stack) { return null; }

    public boolean isFoil(ItemStack stack) { return false; }
}
