// Stand-in for the targeted mod's CustomFrameData: only the members this project calls or its mixins name.
package dev.xylonity.tooltipoverhaul.client.frame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class CustomFrameData {
    private final List<String> tags;

    public CustomFrameData(List<String> tags) {
        this.tags = tags;
    }

    public List<TagKey<Item>> getTagKeys() {
        return new ArrayList<>();
    }
}
