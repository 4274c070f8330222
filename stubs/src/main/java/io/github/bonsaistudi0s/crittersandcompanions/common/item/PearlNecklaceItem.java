// Stand-in for the targeted mod's PearlNecklaceItem: only the members this project calls or its mixins name.
package io.github.bonsaistudi0s.crittersandcompanions.common.item;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PearlNecklaceItem extends Item {
    private int level;

    public int getLevel() {
        return level;
    }

    private static Stream<ItemStack> getEquipment(Player player) {
        return Stream.empty();
    }

    public static Optional<PearlNecklaceItem> getWearing(Entity entity) {
        return Optional.empty();
    }
}
