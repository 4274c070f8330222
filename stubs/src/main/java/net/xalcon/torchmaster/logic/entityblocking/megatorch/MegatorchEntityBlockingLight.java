// Stand-in for the targeted mod's MegatorchEntityBlockingLight: only the members this project calls or its mixins name.
package net.xalcon.torchmaster.logic.entityblocking.megatorch;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.xalcon.torchmaster.Torchmaster;
import net.xalcon.torchmaster.logic.IDistanceLogic;
import net.xalcon.torchmaster.platform.Services;

public class MegatorchEntityBlockingLight {
    private BlockPos pos;

    public MegatorchEntityBlockingLight(BlockPos pos) {
        this.pos = pos;
    }

    public boolean shouldBlockEntityType(EntityType<?> type, Level level, Vec3 pos, MobSpawnType reason) {
        return Torchmaster.MegaTorchFilterRegistry.containsEntity(EntityType.getKey(type))
                && IDistanceLogic.Cubic.isPositionInRange(pos.x, pos.y, pos.z, this.pos, Services.PLATFORM.getConfig().getMegaTorchRadius());
    }
}
