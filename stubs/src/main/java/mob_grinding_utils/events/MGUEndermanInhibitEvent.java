// Stand-in for the targeted mod's MGUEndermanInhibitEvent: only the members this project calls or its mixins name.
package mob_grinding_utils.events;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

public class MGUEndermanInhibitEvent {
    public boolean getIsInhibited(LivingEntity entity) {
        AABB box = entity.getBoundingBox().inflate(8);
        Block active = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("mob_grinding_utils", "ender_inhibitor_on"));
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(box.minX), Mth.floor(box.minY), Mth.floor(box.minZ), Mth.floor(box.maxX), Mth.floor(box.maxY), Mth.floor(box.maxZ))) {
            if (entity.level().getBlockState(pos).is(active)) return true;
        }
        return false;
    }
}
