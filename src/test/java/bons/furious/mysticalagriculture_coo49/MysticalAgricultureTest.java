/*
 * Two checks on crop and soul extraction code. The first expects a Crop's display-name key to be
 * formatted once and then reused as the same String. A subclass whose getName changes still gets a
 * fresh key on every call, and with CropNameKeys off even a stock crop rebuilds it. The second
 * registers a soul extraction recipe type and fills a counting RecipeManager with one recipe that
 * takes flesh. It expects CachedRecipe.check to answer false for dirt without a manager scan
 * unless SoulExtractorIdle is off.
 */
package bons.furious.mysticalagriculture_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.mysticalagriculture_coo49.CropNameKeys;
import bons.furious.patch.mysticalagriculture_coo49.SoulExtractorIdle;
import com.blakebr0.cucumber.inventory.CachedRecipe;
import com.blakebr0.mysticalagriculture.api.crop.Crop;
import com.blakebr0.mysticalagriculture.crafting.recipe.SoulExtractionRecipe;
import com.google.common.collect.ImmutableMultimap;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class MysticalAgricultureTest {
    static String key(Component name) {
        // Casts the display name's contents to TranslatableContents and returns its key.
        return ((TranslatableContents) name.getContents()).getKey();
    }

    @Test
    void aPlainCropFormatsItsNameKeyOnce() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mysticalagriculture", "inferium");
        Crop crop = new Crop(id);
        String first = key(crop.getDisplayName());
        assertEquals("crop.mysticalagriculture.inferium", first);
        // Identity, not equality: the second call must hand back the very String built first.
        assertSame(first, key(crop.getDisplayName()));
        Crop renamed = new Crop(id) {
            int n;

            @Override
            public String getName() {
                // n++ makes each call return a new name, name0 and then name1.
                return "name" + n++;
            }
        };
        // Both keys follow the overridden getName, so a changing name is never served from a
        // stored key.
        assertEquals("crop.mysticalagriculture.name0", key(renamed.getDisplayName()));
        assertEquals("crop.mysticalagriculture.name1", key(renamed.getDisplayName()));
        CropNameKeys.enabled = false;
        try {
            Crop stock = new Crop(id);
            // With CropNameKeys off two calls build two distinct Strings, equal in content but not
            // the same object.
            assertNotSame(key(stock.getDisplayName()), key(stock.getDisplayName()));
        } finally {
            CropNameKeys.enabled = true;
        }
    }

    /** Counts the recipe manager's scans. */
    static final class Manager extends RecipeManager {
        /**
         * Counts getRecipeFor calls, then defers to the normal lookup.
         */
        int scans;

        @Override
        public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
            scans++;
            return super.getRecipeFor(type, input, level);
        }
    }

    @Test
    void anInputNoSoulRecipeAcceptsSkipsTheScan() throws Exception {
        RecipeType<SoulExtractionRecipe> soul = new RecipeType<>() {};
        // A key for the recipe_type registry, used to key the new type.
        ResourceKey<Registry<RecipeType<?>>> types = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("recipe_type"));
        ResourceLocation soulId = ResourceLocation.fromNamespaceAndPath("mysticalagriculture", "soul_extraction");
        // The type is registered under mysticalagriculture:soul_extraction, and the same id names
        // the recipe holder below.
        Registry.register(BuiltInRegistries.RECIPE_TYPE, ResourceKey.create(types, soulId), soul);
        Item flesh = new Item();
        Item dirt = new Item();
        Manager manager = new Manager();
        // byType is private in RecipeManager, so it is set by reflection to hold only the flesh
        // recipe under the soul type.
        Field byType = RecipeManager.class.getDeclaredField("byType");
        byType.setAccessible(true);
        byType.set(manager, ImmutableMultimap.of(soul, new RecipeHolder<>(soulId,
            new SoulExtractionRecipe(Ingredient.of(new ItemStack(flesh, 1))))));
        Level level = new ServerLevel() {
            @Override
            public RecipeManager getRecipeManager() {
                return manager;
            }
        };
        CachedRecipe cached = new CachedRecipe(soul);
        assertFalse(cached.check(CraftingInput.of(1, 1, List.of(new ItemStack(dirt, 1))), level));
        // Dirt matches no soul recipe, so the answer comes without any getRecipeFor call.
        assertEquals(0, manager.scans);
        assertTrue(cached.check(CraftingInput.of(1, 1, List.of(new ItemStack(flesh, 1))), level));
        // Flesh fits the only recipe, so the full lookup runs once and succeeds.
        assertEquals(1, manager.scans);
        SoulExtractorIdle.enabled = false;
        try {
            assertFalse(cached.check(CraftingInput.of(1, 1, List.of(new ItemStack(dirt, 1))), level));
            // Disabled, dirt goes through the manager: the count rises from 1 to 2 and the answer
            // stays false.
            assertEquals(2, manager.scans);
        } finally {
            SoulExtractorIdle.enabled = true;
        }
    }
}
