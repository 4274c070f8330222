// Stand-in for Goety's Delight's RecraftBoatPlate: only the members this project calls or its mixins name.
package net.v_black_cat.goetydelight.events.recipe;

import java.util.List;
import java.util.stream.Collectors;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;

public class RecraftBoatPlate {
    public static List<Item> getLogItems() {
        return BuiltInRegistries.ITEM.stream().filter(item -> item.getDefaultInstance().is(ItemTags.LOGS)).collect(Collectors.toList());
    }
}
