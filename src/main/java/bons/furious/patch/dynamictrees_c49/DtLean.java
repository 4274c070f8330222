package bons.furious.patch.dynamictrees_c49;

import bons.furious.mixin.dynamictrees_c49.LeavesPropertiesWaterAccessor;

import com.dtteam.dynamictrees.block.leaves.DynamicLeavesBlock;
import com.dtteam.dynamictrees.block.leaves.LeavesProperties;
import com.dtteam.dynamictrees.tree.TreeHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Leaner forms of Dynamic Trees' leaf site and leaf light checks: the site
 * check reads the block at the site once and reuses that state wherever
 * the level's {@code isEmptyBlock} is known to be {@link LevelReader}'s
 * default.
 */
public final class DtLean {
    /**
     * Shared by both entry points; only the leaf site check logs through it.
     */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Rolled toggle: {@code bons_and_furious.dynamictreesLeafSiteSingleRead}. */
    public static volatile boolean leafSite = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.dynamictreesLeafSiteSingleRead", "true"));

    /**
     * Only gates the one-time log line in site; it never affects the result.
     */
    private static volatile boolean leafAnnounced;

    private DtLean() {}

    /**
     * Whether a class's {@code isEmptyBlock} resolves to
     * {@link LevelReader}'s default; anything that cannot be looked up
     * counts as an override.
     */
    private static final ClassValue<Boolean> DEFAULT_EMPTY = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> c) {
            try {
                // getMethod sees inherited interface defaults, so the declaring class is
                // LevelReader only when no class or interface on the way overrides isEmptyBlock.
                return c.getMethod("isEmptyBlock", BlockPos.class).getDeclaringClass() == LevelReader.class;
            } catch (Throwable t) {
                // Any lookup failure counts as an override, so callers fall back to calling
                // level.isEmptyBlock.
                return false;
            }
        }
    };

    /** Last level class known to use the default {@code isEmptyBlock}. */
    private static volatile Class<?> lastDefaultEmpty;

    /**
     * Whether {@code level} uses {@link LevelReader}'s default
     * {@code isEmptyBlock}, so that it can be answered from an already
     * read state with {@code state.isAir()}.
     */
    static boolean defaultEmpty(Object level) {
        Class<?> c = level.getClass();
        // One-entry fast path ahead of the ClassValue. Only classes that passed the check are ever
        // stored, so a race between threads can only swap one correct answer for another.
        if (c == lastDefaultEmpty) return true;
        if (!DEFAULT_EMPTY.get(c)) return false;
        lastDefaultEmpty = c;
        return true;
    }

    /**
     * Whether a new leaf block may be placed at {@code pos}, reading the
     * block at the site once.
     */
    public static boolean site(DynamicLeavesBlock self, LevelAccessor level, LeavesProperties props, BlockPos pos) {
        if (!leafAnnounced) {
            leafAnnounced = true;
            LOGGER.info("Bons and Furious: dynamictrees_leaf_site_single_read applies (Dynamic Trees reads each block of a new leaf site once)");
        }
        // This single read serves the fluid, double-plant, air, replaceable and light checks
        // below.
        BlockState blockState = level.getBlockState(pos);
        Block block = blockState.getBlock();

        // The site must not already be dynamic leaves, and may hold a fluid
        // only when the leaves are water resistant.
        if (block instanceof DynamicLeavesBlock) return false;
        // The cast needs self.properties to carry the LeavesPropertiesWaterAccessor mixin.
        if (!blockState.getFluidState().isEmpty() && !((LeavesPropertiesWaterAccessor) self.properties).bons$waterResistant()) return false;

        // Unless the leaves may grow on the ground, the block below must not
        // be solid ground or a liquid.
        BlockState below = level.getBlockState(pos.below());
        // && binds tighter than ||, so a LiquidBlock below rejects the site even when it does not
        // occlude.
        if (!props.canGrowOnGround() && (
                below.canOcclude() && !TreeHelper.isBranch(below) && !(below.getBlock() instanceof LeavesBlock)
                        || below.getBlock() instanceof LiquidBlock)) return false;

        // Upper half of a two-block plant with its lower half below: turn
        // the lower half into the single-block form and clear the upper half.
        final boolean open;
        if (block instanceof DoublePlantBlock && blockState.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER
                && below.getBlock() instanceof DoublePlantBlock
                && below.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER) {
            if (block == Blocks.TALL_GRASS) {
                // Flag 3 updates neighbours and sends the change to clients.
                level.setBlock(pos.below(), Blocks.SHORT_GRASS.defaultBlockState(), 3);
            } else if (block == Blocks.LARGE_FERN) {
                level.setBlock(pos.below(), Blocks.FERN.defaultBlockState(), 3);
            }
            level.removeBlock(pos, false);
            // The block was just removed, so blockState is stale here and the site is read again.
            open = level.isEmptyBlock(pos) || level.getBlockState(pos).canBeReplaced();
        } else if (defaultEmpty(level)) {
            // With the default isEmptyBlock, isAir() on the state already read gives the same
            // answer without a second read.
            open = blockState.isAir() || blockState.canBeReplaced();
        } else {
            // An overriding level may answer isEmptyBlock differently from isAir(), so ask it
            // directly.
            open = level.isEmptyBlock(pos) || blockState.canBeReplaced();
        }
        // Finally the site needs enough light.
        return open && self.hasAdequateLight(blockState, level, props, pos);
    }

    /**
     * Whether the leaves at {@code pos} get enough light: open sky, not
     * smothered by too many tree parts above, and enough sky brightness.
     */
    public static boolean light(BlockState state, LevelAccessor level, LeavesProperties props, BlockPos pos) {
        if (level.canSeeSkyFromBelowWater(pos)) return true; // A position that sees the sky always has light.

        // The leaves shall be smothered by at most the configured number of
        // tree parts above them.
        int smother = props.getSmotherLeavesMax();
        if (smother != 0 && DynamicLeavesBlock.isBottom(level, pos)) {
            int smotherLeaves = 0;
            // Counts consecutive tree parts above, stopping at smother. For example, with smother
            // 3 and five parts stacked above, the count reaches 3 and the leaves lack light. Zero
            // turns the check off.
            for (int i = 0; i < smother && TreeHelper.isTreePart(level, pos.above(i + 1)); i++, smotherLeaves++) ;
            if (smotherLeaves >= smother) return false;
        }

        // Sky brightness must meet the light requirement; leaves need two less.
        return level.getBrightness(LightLayer.SKY, pos) >= (TreeHelper.isLeaves(state) ? props.getLightRequirement() - 2 : props.getLightRequirement());
    }
}
