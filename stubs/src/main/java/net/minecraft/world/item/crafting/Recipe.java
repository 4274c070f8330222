// Stand-in for Minecraft's Recipe: only the members this project calls or its mixins name.
package net.minecraft.world.item.crafting;

import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    default boolean matches(T input, Level level) { return false; }
}
