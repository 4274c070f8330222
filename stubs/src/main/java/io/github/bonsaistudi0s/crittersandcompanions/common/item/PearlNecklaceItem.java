// Stand-in for the targeted mod's PearlNecklaceItem: only the members this project calls or its mixins name.
package io.github.bonsaistudi0s.crittersandcompanions.common.item;

import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Here getWearing always returns an empty Optional without checking worn items, unlike the mod,
 * which searches equipment.
 */
public class PearlNecklaceItem extends Item {
    private final int level;

    public PearlNecklaceItem(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    private static Stream<ItemStack> getEquipment(Player player) {
        return StreamSupport.stream(player.getArmorSlots().spliterator(), false);
    }

    public static Optional<PearlNecklaceItem> getWearing(Entity entity) {
        return Optional.empty();
    }
}
