// Stand-in for Minecraft's GrindstoneMenu: only the members this project calls or its mixins name.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class GrindstoneMenu extends AbstractContainerMenu {
    public GrindstoneMenu(int containerId, Inventory inventory) {
        slots.add(new Slot(inventory, 0));
    }
}
