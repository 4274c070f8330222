// Stand-in for the targeted mod's WeaponRegistry: only the members this project calls or its mixins name.
package net.bettercombat.logic;

import java.util.HashMap;
import java.util.Map;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class WeaponRegistry {
    private static final Map<ResourceLocation, WeaponAttributes> REGISTRY = new HashMap<>();

    public static WeaponAttributes getAttributes(ItemStack stack) {
        Holder.Reference<Item> holder = stack.isEmpty() ? null : stack.getItem().builtInRegistryHolder();
        return holder == null ? null : REGISTRY.get(holder.key().location());
    }

    public static void register(ResourceLocation itemId, WeaponAttributes attributes) {
        REGISTRY.put(itemId, attributes);
    }

    public static void decodeRegistry(Map<ResourceLocation, WeaponAttributes> entries) {
        REGISTRY.clear();
        REGISTRY.putAll(entries);
    }
}
