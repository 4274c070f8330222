// Stand-in for the targeted mod's ModularRouterBlockEntity: only the members this project calls or its mixins name.
package me.desht.modularrouters.block.tile;

import me.desht.modularrouters.util.MiscUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ModularRouterBlockEntity extends BlockEntity {
    private CompoundTag extensionData = new CompoundTag();

    public ModularRouterBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public CompoundTag getExtensionData() {
        return extensionData;
    }

    public Level nonNullLevel() {
        return getLevel();
    }

    public int calculateIncomingRedstonePower(BlockPos pos) {
        int power = 0;
        for (Direction facing : MiscUtil.DIRECTIONS) {
            if (getExtensionData().getInt("ExtruderDist" + facing) > 0) continue;
            power = Math.max(power, nonNullLevel().getSignal(pos.relative(facing), facing));
        }
        return power;
    }
}
