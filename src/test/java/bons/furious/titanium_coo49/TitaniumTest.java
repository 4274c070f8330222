package bons.furious.titanium_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import bons.furious.patch.titanium_coo49.TitaniumFacing;
import bons.furious.patch.titanium_coo49.TitaniumProgress;
import bons.furious.patch.titanium_coo49.TitaniumSidedTransfer;
import com.hrznstudio.titanium.block.RotatableBlock;
import com.hrznstudio.titanium.block.tile.ActiveTile;
import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;
import com.hrznstudio.titanium.component.progress.ProgressBarComponent;
import com.hrznstudio.titanium.util.FacingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

class TitaniumTest {
    /** A handler of one empty slot that counts the reads of its slot. */
    static final class EmptySlot implements IItemHandler {
        int reads;

        @Override
        public int getSlots() { return 1; }

        @Override
        public ItemStack getStackInSlot(int slot) { reads++; return ItemStack.EMPTY; }
    }

    @Test
    void facingComesFromOneBlockStateRead() {
        int[] reads = {0};
        BlockState state = new BlockState(null) {
            @Override
            public <T extends Comparable<T>> boolean hasProperty(Property<T> property) { return property == RotatableBlock.FACING_HORIZONTAL; }

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Comparable<T>> T getValue(Property<T> property) { return (T) Direction.EAST; }
        };
        Level world = new Level() {
            @Override
            public BlockState getBlockState(BlockPos pos) { reads[0]++; return state; }
        };
        ActiveTile tile = new ActiveTile(null, BlockPos.ZERO, null) {{ level = world; }};
        assertEquals(Direction.EAST, tile.getFacingDirection());
        assertEquals(1, reads[0]);
        TitaniumFacing.enabled = false;
        try {
            assertEquals(Direction.EAST, tile.getFacingDirection());
        } finally {
            TitaniumFacing.enabled = true;
        }
        assertEquals(4, reads[0]);
    }

    @Test
    void anEqualProgressWriteIsSkipped() {
        ProgressBarComponent bar = new ProgressBarComponent();
        long before = TitaniumProgress.skipped;
        bar.setProgress(0);
        bar.setProgress(5);
        assertEquals(before + 1, TitaniumProgress.skipped);
        TitaniumProgress.enabled = false;
        try {
            bar.setProgress(5);
        } finally {
            TitaniumProgress.enabled = true;
        }
        assertEquals(before + 1, TitaniumProgress.skipped);
    }

    @Test
    void anEmptyStackLeavesThePlainDestinationUnread() {
        EmptySlot origin = new EmptySlot(), destination = new EmptySlot();
        SidedInventoryComponent component = new SidedInventoryComponent();
        assertFalse(component.transfer(FacingUtil.Sideness.FRONT, origin, destination, 64));
        assertEquals(0, destination.reads);
        TitaniumSidedTransfer.enabled = false;
        try {
            assertFalse(component.transfer(FacingUtil.Sideness.FRONT, origin, destination, 64));
        } finally {
            TitaniumSidedTransfer.enabled = true;
        }
        assertEquals(1, destination.reads);
    }
}
