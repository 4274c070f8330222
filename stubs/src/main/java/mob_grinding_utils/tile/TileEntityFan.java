// Stand-in for the targeted mod's TileEntityFan: only the members this project calls or its mixins name.
package mob_grinding_utils.tile;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityFan extends BlockEntity {
    public boolean showRenderBox;
    float xPos, yPos, zPos, xNeg, yNeg, zNeg;

    public TileEntityFan(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
