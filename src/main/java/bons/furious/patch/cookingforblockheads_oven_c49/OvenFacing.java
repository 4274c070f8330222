package bons.furious.patch.cookingforblockheads_oven_c49;

import net.blay09.mods.cookingforblockheads.block.BaseKitchenBlock;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Reads an oven's facing from its block state when the state carries {@code FACING}.
 */
public final class OvenFacing {

    /**
     * Any value other than "false" (in any case) leaves this on, including an unset property.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cookingforblockheadsOvenFacingFromState", "true"));

    private OvenFacing() {
    }

    /**
     * {@code state}'s {@code FACING} when it carries one, {@code original} otherwise.
     */
    public static Direction facing(BlockState state, Direction original) {
        // getValue throws for a state that lacks the property, so the hasProperty check has to
        // come first.
        if (!enabled || state == null || !state.hasProperty((Property) BaseKitchenBlock.FACING)) {
            return original;
        }
        return (Direction) state.getValue((Property) BaseKitchenBlock.FACING);
    }

}
