// Stand-in for the targeted mod's MegatorchEntityBlockingLight: only the members this project calls or its mixins name.
package net.xalcon.torchmaster.logic.entityblocking.megatorch;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MegatorchEntityBlockingLight {
    private BlockPos pos;

    public boolean shouldBlockEntityType(EntityType<?> type, Level level, Vec3 pos, MobSpawnType reason) {
        return false;
    }
}
