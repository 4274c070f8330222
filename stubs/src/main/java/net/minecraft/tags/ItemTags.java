// Stand-in for Minecraft's ItemTags: only the members this project calls or its mixins name.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> LOGS = create(ResourceLocation.withDefaultNamespace("logs"));

    public static TagKey<Item> create(ResourceLocation location) {
        return TagKey.create(Registries.ITEM, location);
    }
}
