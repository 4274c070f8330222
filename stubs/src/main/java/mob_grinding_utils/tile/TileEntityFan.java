// Stand-in for the targeted mod's TileEntityFan: only the members this project calls or its mixins name.
package mob_grinding_utils.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityFan extends BlockEntity implements Container {
    public boolean showRenderBox;
    float xPos, yPos, zPos, xNeg, yNeg, zNeg;

    public TileEntityFan(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public int getContainerSize() { return 0; }

    @Override
    public ItemStack getItem(int slot) { return ItemStack.EMPTY; }

    /**
     * Empty here, so unlike Minecraft's BlockEntity it neither marks the chunk as needing a save
     * nor updates comparator output.
     */
    @Override
    public void setChanged() {}

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }
}
