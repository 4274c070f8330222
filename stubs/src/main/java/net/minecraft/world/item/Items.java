// Stand-in for Minecraft's Items: only the members this project calls or its mixins name.
package net.minecraft.world.item;

public class Items {
    public static final Item AIR = new Item();
}
