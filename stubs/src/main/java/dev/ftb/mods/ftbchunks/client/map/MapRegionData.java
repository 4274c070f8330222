// Stand-in for the targeted mod's MapRegionData: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.client.map;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.List;

public class MapRegionData {
    // The body of the write task's lambda, declared plainly: fills the five region images and hands them on.
    public void lambda$write$0(short[] data, short[] blocks, int[] foliage, int[] grass, int[] water, Collection<BufferedImage> images) {
        BufferedImage dataImage = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        BufferedImage foliageImage = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        BufferedImage grassImage = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        BufferedImage waterImage = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        BufferedImage blocksImage = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                int i = x + y * 512;
                dataImage.setRGB(x, y, data[i]);
                foliageImage.setRGB(x, y, foliage[i]);
                grassImage.setRGB(x, y, grass[i]);
                waterImage.setRGB(x, y, water[i]);
                blocksImage.setRGB(x, y, blocks[i]);
            }
        }
        images.addAll(List.of(dataImage, foliageImage, grassImage, waterImage, blocksImage));
    }
}
