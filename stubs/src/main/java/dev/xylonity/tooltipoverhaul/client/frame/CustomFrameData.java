// Stand-in for the targeted mod's CustomFrameData: only the members this project calls or its mixins name.
package dev.xylonity.tooltipoverhaul.client.frame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class CustomFrameData {
    private final List<String> tags;

    public CustomFrameData(List<String> tags) {
        this.tags = tags;
    }

    public List<TagKey<Item>> getTagKeys() {
        List<TagKey<Item>> keys = new ArrayList<>();
        for (String tag : tags) keys.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(tag)));
        return keys;
    }

    public int matchScore(ItemStack stack) {
        return this.getTagKeys().size();
    }
}
