// Stand-in for the targeted mod's MapRegion: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.client.map;

import com.mojang.blaze3d.platform.NativeImage;

public class MapRegion {
    private NativeImage renderedMapImage;

    public void releaseMapImage() {
        renderedMapImage = null;
    }
}
