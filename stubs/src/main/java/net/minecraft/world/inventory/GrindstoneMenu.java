// Stand-in for Minecraft's GrindstoneMenu: only the members this project calls or its mixins name.
package net.minecraft.world.inventory;

public class GrindstoneMenu extends AbstractContainerMenu {
}
