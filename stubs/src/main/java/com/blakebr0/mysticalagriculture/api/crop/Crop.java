// Stand-in for the targeted mod's Crop: only the members this project calls or its mixins name.
package com.blakebr0.mysticalagriculture.api.crop;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Crop {
    private final ResourceLocation id;

    public Crop(ResourceLocation id) {
        this.id = id;
    }

    public String getId() {
        return id.toString();
    }

    public String getName() {
        return id.getPath();
    }

    public String getModId() {
        return id.getNamespace();
    }

    public Component getDisplayName() {
        return Component.translatable(String.format("crop.%s.%s", getModId(), getName()));
    }
}
