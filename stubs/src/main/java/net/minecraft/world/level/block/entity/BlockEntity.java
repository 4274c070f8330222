// Stand-in for Minecraft's BlockEntity: only the members this project calls or its mixins name.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected boolean remove;
    private DataComponentMap components = DataComponentMap.EMPTY;
    private CompoundTag customPersistentData;

    /**
     * Skips the check Minecraft makes that the type is valid for the given state, which throws
     * when it is not.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos;
        this.blockState = state;
    }

    public Level getLevel() { return level; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public BlockEntityType<?> getType() { return type; }

    public boolean isRemoved() { return remove; }

    public DataComponentMap components() { return components; }

    public boolean hasAttachments() { return false; }
}
