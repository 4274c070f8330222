package bons.furious.cataclysm_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.cataclysm_c49.MissileFuse;
import com.github.L_Ender.cataclysm.entity.projectile.Wither_Homing_Missile_Entity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class MissileFuseTest {
    /** A missile with a fuse of 100 in a level of the given side, ticked three times. */
    private static Wither_Homing_Missile_Entity ticked(boolean client) {
        Level level = new Level() {};
        level.isClientSide = client;
        Wither_Homing_Missile_Entity missile = new Wither_Homing_Missile_Entity() {
            @Override
            public Level level() { return level; }
        };
        missile.setFuse(100);
        for (int i = 0; i < 3; i++) missile.tick();
        return missile;
    }

    @Test
    void serverCountsTheFuseLocallyAndSavesIt() {
        Wither_Homing_Missile_Entity missile = ticked(false);
        assertEquals(100, missile.getFuse());
        CompoundTag tag = new CompoundTag();
        missile.addAdditionalSaveData(tag);
        assertEquals(97, tag.getInt("Fuse"));
        assertEquals(97, ticked(true).getFuse());
    }

    @Test
    void switchedOffTheSyncedFuseCountsDown() {
        MissileFuse.enabled = false;
        try {
            assertEquals(97, ticked(false).getFuse());
        } finally {
            MissileFuse.enabled = true;
        }
    }
}
