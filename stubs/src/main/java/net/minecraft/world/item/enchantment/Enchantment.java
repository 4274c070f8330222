// Stand-in for Minecraft's Enchantment: only the members this project calls or its mixins name.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    public int getMaxLevel() { return 1; }
}
