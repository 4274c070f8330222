// Stand-in for Photon's TileParticle: only the members this project calls or its mixins name.
package com.lowdragmc.photon.client.gameobject.particle;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public class TileParticle {
    public double x;
    public double y;
    public double z;
    public int light;

    public void updateLight() {
        light = getLight(new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)));
    }

    protected int getLight(BlockPos pos) {
        return 0;
    }
}
