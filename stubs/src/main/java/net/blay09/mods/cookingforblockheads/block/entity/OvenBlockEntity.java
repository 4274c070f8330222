// Stand-in for the targeted mod's OvenBlockEntity: only the members this project calls or its mixins name.
package net.blay09.mods.cookingforblockheads.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class OvenBlockEntity extends BlockEntity {
    private Direction facing = Direction.NORTH;

    public OvenBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public Direction getFacing() {
        return facing;
    }
}
