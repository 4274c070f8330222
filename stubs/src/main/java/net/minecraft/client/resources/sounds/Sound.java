// Stand-in for Minecraft's Sound: only the members this project calls or its mixins name.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    private final ResourceLocation location;
    private final boolean stream;

    public Sound(ResourceLocation location, boolean stream) {
        this.location = location;
        this.stream = stream;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public boolean shouldStream() {
        return stream;
    }
}
