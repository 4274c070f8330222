// Stand-in for Minecraft's RecipeHolder: only the members this project calls or its mixins name.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T>(ResourceLocation id, T value) {
}
