// Stand-in for the targeted mod's Wither_Homing_Missile_Entity: only the members this project calls or its mixins name.
package com.github.L_Ender.cataclysm.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.world.entity.projectile.Projectile;

public class Wither_Homing_Missile_Entity extends Projectile {
    private int fuse;

    public int getFuse() {
        return fuse;
    }

    public void setFuse(int fuse) {
        this.fuse = fuse;
    }

    public void tick() {
        setFuse(getFuse() - 1);
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Fuse", IntTag.valueOf(getFuse()));
    }
}
