// Stand-in for Minecraft's RecipeType: only the members this project calls or its mixins name.
package net.minecraft.world.item.crafting;

public interface RecipeType<T> {
}
