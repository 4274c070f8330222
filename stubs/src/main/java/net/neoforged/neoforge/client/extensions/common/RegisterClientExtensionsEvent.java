// Stand-in for NeoForge's RegisterClientExtensionsEvent: only the members this project calls or its mixins name.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;

public class RegisterClientExtensionsEvent {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) ITEMS.put(item, extensions);
    }
}
