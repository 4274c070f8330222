/*
 * Checks that a Basket's getItemsToCollect queries the level once for each box of its facing
 * collection shape, shifted to the basket's position, and returns every item found. The anonymous
 * level records each box it is asked about and returns one new ItemEntity per query. The basket's
 * shape is two stacked unit boxes, and its position is 10, 64, -3.
 */
package bons.furious.farmersdelight_basket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.farmersdelight_basket.BasketQuery;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.junit.jupiter.api.Test;
import vectorwing.farmersdelight.common.block.entity.Basket;

class BasketQueryTest {
    /** A level with one item per asked box; it keeps the boxes. */
    final List<AABB> asked = new ArrayList<>();
    final Level level = new Level() {
        @Override
        @SuppressWarnings("unchecked")
        public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
            asked.add(box);
            return new ArrayList<>(List.of((T) new ItemEntity(this, box.minX, box.minY, box.minZ, null)));
        }
    };

    final Basket basket = new Basket() {
        @Override
        public VoxelShape getFacingCollectionArea(int facingIndex) {
            return new VoxelShape() {
                @Override
                public List<AABB> toAabbs() { return List.of(new AABB(0, 0, 0, 1, 1, 1), new AABB(0, 1, 0, 1, 2, 1)); }
            };
        }

        @Override public double getLevelX() { return 10; }

        @Override public double getLevelY() { return 64; }

        @Override public double getLevelZ() { return -3; }
    };

    @Test
    void aBasketCollectsTheItemsOfEachBoxOfItsShape() {
        List<ItemEntity> items = basket.getItemsToCollect(level, 1);
        assertEquals(2, items.size());
        // The box 0,0,0 to 1,1,1 is shifted by 10 - 0.5, 64 - 0.5 and -3 - 0.5, giving
        // 9.5,63.5,-3.5 to 10.5,64.5,-2.5; the second box is the same one block higher. Both are
        // compared as text.
        assertEquals(List.of(new AABB(9.5, 63.5, -3.5, 10.5, 64.5, -2.5).toString(), new AABB(9.5, 64.5, -3.5, 10.5, 65.5, -2.5).toString()),
                asked.stream().map(AABB::toString).toList());

        BasketQuery.enabled = false;
        try {
            basket.getItemsToCollect(level, 1);
        } finally {
            BasketQuery.enabled = true;
        }
        // With BasketQuery off the level is asked for no boxes, so asked still holds only the two
        // from the first call.
        assertEquals(2, asked.size());
    }
}
