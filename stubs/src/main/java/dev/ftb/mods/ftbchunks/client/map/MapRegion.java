// Stand-in for the targeted mod's MapRegion: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.client.map;

import com.mojang.blaze3d.platform.NativeImage;

public class MapRegion {
    private NativeImage renderedMapImage;

    public MapRegion(NativeImage renderedMapImage) {
        this.renderedMapImage = renderedMapImage;
    }

    public NativeImage getRenderedMapImage() {
        return renderedMapImage;
    }

    public void releaseMapImage() {
        if (renderedMapImage != null) {
            renderedMapImage.close();
            renderedMapImage = null;
        }
    }
}
