// Stand-in for Minecraft's RecipeManager: only the members this project calls or its mixins name.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.level.Level;

public class RecipeManager {
    private Multimap<RecipeType<?>, RecipeHolder<?>> byType = ImmutableMultimap.of();

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, null);
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level, RecipeHolder<T> hint) {
        if (hint != null && hint.value().matches(input, level)) return Optional.of(hint);
        // byType stays empty, so only a matching hint is returned; Minecraft searches its loaded
        // recipes.
        return byType(type).stream().filter(h -> h.value().matches(input, level)).findFirst();
    }

    @SuppressWarnings("unchecked")
    private <I extends RecipeInput, T extends Recipe<I>> Collection<RecipeHolder<T>> byType(RecipeType<T> type) {
        return (Collection<RecipeHolder<T>>) (Collection<?>) byType.get(type);
    }

    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        // Always empty, unlike Minecraft.
        return List.of();
    }
}
