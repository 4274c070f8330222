/*
 * Checks that WeaponRegistry.getAttributes resolves an item's registry holder once per item and
 * reuses the result until WeaponRegistry.register changes that id's entry. Lookups are counted by
 * overriding builtInRegistryHolder. With WeaponMemo.enabled false, every call looks the holder up
 * again.
 */
package bons.furious.bettercombat_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.bettercombat_c49.WeaponMemo;
import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class WeaponMemoTest {
    @Test
    void attributesAreLookedUpOncePerItemUntilTheRegistryChanges() {
        // A one-element array lets the anonymous Item update the count.
        int[] lookups = {0};
        Item sword = new Item() {
            @Override
            public Holder.Reference<Item> builtInRegistryHolder() {
                lookups[0]++;
                return super.builtInRegistryHolder();
            }
        };
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("bettercombat_c49_test", "sword");
        // The sword is registered in the built-in item registry under a test id, so its holder
        // leads back to that id.
        Registry.register(BuiltInRegistries.ITEM, ResourceKey.create(Registries.ITEM, id), sword);
        WeaponAttributes a = new WeaponAttributes(), b = new WeaponAttributes();
        WeaponRegistry.register(id, a);
        ItemStack stack = new ItemStack(sword, 1);
        assertSame(a, WeaponRegistry.getAttributes(stack));
        // The second call is served without a lookup, so the count stays at 1.
        assertSame(a, WeaponRegistry.getAttributes(stack));
        assertEquals(1, lookups[0]);
        // Registering b under the same id makes the next call look up again, taking the count to
        // 2.
        WeaponRegistry.register(id, b);
        assertSame(b, WeaponRegistry.getAttributes(stack));
        assertEquals(2, lookups[0]);

        WeaponMemo.enabled = false;
        try {
            WeaponRegistry.getAttributes(stack);
            WeaponRegistry.getAttributes(stack);
            // With the switch off, two calls cost two lookups, from 2 to 4.
            assertEquals(4, lookups[0]);
        } finally {
            WeaponMemo.enabled = true;
        }
    }
}
