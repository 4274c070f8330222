// Stand-in for Minecraft's AnvilMenu: only the members this project calls or its mixins name.
package net.minecraft.world.inventory;

public class AnvilMenu extends AbstractContainerMenu {
    public int getCost() { return 0; }
}
