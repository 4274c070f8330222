package bons.furious.patch.titanium_coo49;

import com.hrznstudio.titanium.block.RotatableBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;

/**
 * titanium_facing_single_read: a Titanium tile's facing is answered from one block-state read
 * instead of one per property test and value read.
 */
public final class TitaniumFacing {

    /** On unless -Dbons_and_furious.titaniumFacingSingleRead=false. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.titaniumFacingSingleRead", "true"));

    private static volatile boolean announced;

    private TitaniumFacing() {}

    /**
     * The facing of the block at pos: its all-direction facing if the state has one, else its
     * horizontal facing, else north.
     */
    public static Direction facing(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: titanium_facing_single_read applies (a Titanium tile reads its facing from one block-state read)");
        }
        if (state.hasProperty(RotatableBlock.FACING_ALL)) {
            return state.getValue(RotatableBlock.FACING_ALL);
        }
        if (state.hasProperty(RotatableBlock.FACING_HORIZONTAL)) {
            return state.getValue(RotatableBlock.FACING_HORIZONTAL);
        }
        return Direction.NORTH;
    }
}
