/*
 * Checks that a bag's used-slot count comes out right without making the copy that
 * AbstractBag.copies counts. With BagCount off, the same count is reached by making exactly one
 * copy.
 */
package bons.furious.l2backpack_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.l2backpack_coo49.BagCount;
import dev.xkmc.l2backpack.content.bag.AbstractBag;
import dev.xkmc.l2backpack.init.registrate.LBItems;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import org.junit.jupiter.api.Test;

class BagCountTest {
    @Test
    void usedSlotsAreCountedWithoutCopyingTheContents() {
        // A bag with nine slots; getOccupied is asked about the stack that holds it.
        AbstractBag bag = new AbstractBag() { @Override public int getInvSize(ItemStack stack) { return 9; } };
        ItemStack stack = new ItemStack(bag, 1);
        int copies = AbstractBag.copies;
        // With no contents set yet, the count is zero.
        assertEquals(0, bag.getOccupied(stack));
        Item apple = new Item();
        stack.set(LBItems.BAG_CONTENT, ItemContainerContents.fromItems(
                List.of(new ItemStack(apple, 3), ItemStack.EMPTY, new ItemStack(apple, 1))));
        assertEquals(2, bag.getOccupied(stack));
        assertEquals(copies, AbstractBag.copies);
        BagCount.enabled = false;
        try {
            assertEquals(2, bag.getOccupied(stack));
        } finally {
            BagCount.enabled = true;
        }
        // Checked after the finally block, so the copy made by the disabled run is the only one
        // counted.
        assertEquals(copies + 1, AbstractBag.copies);
    }
}
