package bons.furious.l2backpack_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.l2backpack_coo49.BagCount;
import dev.xkmc.l2backpack.content.bag.AbstractBag;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class BagCountTest {
    @Test
    void usedSlotsAreCountedWithoutCopyingTheContents() {
        AbstractBag bag = new AbstractBag() { @Override public int getInvSize(ItemStack stack) { return 9; } };
        ItemStack stack = new ItemStack(bag, 1);
        int copies = AbstractBag.copies;
        assertEquals(0, bag.getOccupied(stack));
        assertEquals(copies, AbstractBag.copies);
        BagCount.enabled = false;
        try {
            assertEquals(0, bag.getOccupied(stack));
        } finally {
            BagCount.enabled = true;
        }
        assertEquals(copies + 1, AbstractBag.copies);
    }
}
