// Stand-in for Minecraft's MenuType: only the members this project calls or its mixins name.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
