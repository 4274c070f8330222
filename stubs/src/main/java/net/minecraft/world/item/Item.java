// Stand-in for Minecraft's Item: only the members this project calls or its mixins name.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    public Holder.Reference<Item> builtInRegistryHolder() {
        return BuiltInRegistries.ITEM.holders().filter(h -> h.value() == this).findFirst().orElse(null);
    }

    public ItemStack getDefaultInstance() { return new ItemStack(this, 1); }

    public Item asItem() { return this; }

    /**
     * Null here, unlike Minecraft's default component map; getDescriptionId is null too.
     */
    public DataComponentMap components() { return null; }

    public void verifyComponentsAfterLoad(ItemStack stack) {}

    public String getDescriptionId() { return null; }

    public String getCreatorModId(ItemStack stack) { return null; }

    public boolean isFoil(ItemStack stack) { return false; }
}
