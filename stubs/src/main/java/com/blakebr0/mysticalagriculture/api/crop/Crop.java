// Stand-in for the targeted mod's Crop: only the members this project calls or its mixins name.
package com.blakebr0.mysticalagriculture.api.crop;

import net.minecraft.network.chat.Component;

public class Crop {
    public String getId() {
        return null;
    }

    public String getName() {
        return null;
    }

    public String getModId() {
        return null;
    }

    public Component getDisplayName() {
        String.format("crop.%s.%s", getModId(), getName());
        return null;
    }
}
