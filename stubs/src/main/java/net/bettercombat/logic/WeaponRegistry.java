// Stand-in for the targeted mod's WeaponRegistry: only the members this project calls or its mixins name.
package net.bettercombat.logic;

import java.util.HashMap;
import java.util.Map;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class WeaponRegistry {
    private static final Map<ResourceLocation, WeaponAttributes> REGISTRY = new HashMap<>();

    public static WeaponAttributes getAttributes(ItemStack stack) {
        return null;
    }

    public static void register(ResourceLocation itemId, WeaponAttributes attributes) {
        REGISTRY.put(itemId, attributes);
    }
}
