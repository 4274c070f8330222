// Stand-in for the targeted mod's BiomePlaylist: only the members this project calls or its mixins name.
package com.github.charlyb01.timm.music;

import net.minecraft.sounds.Music;
import net.minecraft.util.RandomSource;

public class BiomePlaylist {
    public static Music getCreativeMusic(RandomSource random) {
        return null;
    }
}
