// Stand-in for Minecraft's AnvilMenu: only the members this project calls or its mixins name.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class AnvilMenu extends AbstractContainerMenu {
    public AnvilMenu(int containerId, Inventory inventory) {
        slots.add(new Slot(inventory, 0));
    }

    public int getCost() { return 0; }
}
