package bons.furious.cookingforblockheads_oven_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.cookingforblockheads_oven_c49.OvenFacing;
import net.blay09.mods.cookingforblockheads.block.BaseKitchenBlock;
import net.blay09.mods.cookingforblockheads.block.entity.OvenBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import org.junit.jupiter.api.Test;

class OvenFacingTest {
    /** A state that faces EAST. */
    static final class EastState extends BlockState {
        EastState() { super(new Block()); }

        @Override
        public <T extends Comparable<T>> boolean hasProperty(Property<T> property) { return property == BaseKitchenBlock.FACING; }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T getValue(Property<T> property) { return (T) Direction.EAST; }
    }

    @Test
    void theOvenFacesLikeItsBlock() {
        assertEquals(Direction.EAST, new OvenBlockEntity(null, BlockPos.ZERO, new EastState()).getFacing());

        OvenFacing.enabled = false;
        try {
            assertEquals(Direction.NORTH, new OvenBlockEntity(null, BlockPos.ZERO, new EastState()).getFacing());
        } finally {
            OvenFacing.enabled = true;
        }
    }
}
