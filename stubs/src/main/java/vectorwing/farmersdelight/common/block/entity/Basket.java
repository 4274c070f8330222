// Stand-in for the targeted mod's Basket: only the members this project calls or its mixins name.
package vectorwing.farmersdelight.common.block.entity;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface Basket {
    VoxelShape getFacingCollectionArea(int facingIndex);

    double getLevelX();

    double getLevelY();

    double getLevelZ();

    default List<ItemEntity> getItemsToCollect(Level level, int facingIndex) {
        return List.of();
    }
}
