package bons.furious.patch.mysticalagriculture_coo49;

import bons.furious.mixin.mysticalagriculture_coo49.RecipeManagerProbeMixin;

import com.blakebr0.mysticalagriculture.crafting.recipe.SoulExtractionRecipe;
import com.google.common.collect.Multimap;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** {@code mysticalagriculture_soul_extractor_idle_skip}: Cucumber's {@code CachedRecipe.check} skips the
 *  recipe manager's look-up for the soul extraction type when no soul extraction recipe can accept the
 *  input. Selected by {@code bons_and_furious.mysticalagricultureSoulExtractorIdleSkip}; its
 *  {@code .shadow} still runs the look-up and reports any recipe it finds. */
public final class SoulExtractorIdle {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    static final String KEY = "mysticalagriculture_soul_extractor_idle_skip";
    static final ResourceLocation SOUL_EXTRACTION = ResourceLocation.fromNamespaceAndPath("mysticalagriculture", "soul_extraction");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.mysticalagricultureSoulExtractorIdleSkip", "true"));
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.mysticalagricultureSoulExtractorIdleSkip.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** The items the soul extraction recipes of one byType table accept; {@code items} is null when
     *  a recipe there cannot be read this way. */
    private record Accepted(Object table, Object type, Set<Item> items) {}

    private static volatile RecipeType<?> soulType;
    private static volatile Accepted accepted;
    private static volatile boolean announced;
    private static volatile boolean steppedAside;

    private SoulExtractorIdle() {
    }

    /** Mystical Agriculture's soul extraction recipe type, null until it is registered. */
    public static RecipeType<?> soulType() {
        RecipeType<?> t = soulType;
        if (t == null) {
            soulType = t = BuiltInRegistries.RECIPE_TYPE.get(SOUL_EXTRACTION);
        }
        return t;
    }

    /** True only when the probes vouch for the shipped look-up and no recipe of the type accepts an
     *  item of the input; false whenever that cannot be told. */
    public static boolean none(Level level, RecipeType<?> type, RecipeInput input) {
        if (MaProbe.bits() != MaProbe.PROBE_ALL) {
            if (!steppedAside) {
                steppedAside = true;
                LOGGER.info("Bons and Furious: {} steps aside: {}; the Soul Extractor's recipe look-up runs as shipped", KEY, MaProbe.why());
            }
            return false;
        }
        RecipeManager manager = level == null ? null : level.getRecipeManager();
        if (manager == null || input == null) {
            return false;
        }
        Set<Item> items = accepted(((RecipeManagerProbeMixin) manager).bons$mysticalagricultureByType(), type);
        if (items == null) {
            return false;
        }
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack == null || items.contains(stack.getItem())) {
                return false;
            }
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (a Soul Extractor whose input no soul extraction recipe accepts looks no recipe up){}",
                KEY, SHADOW ? " - shadow verification on" : "");
        }
        return true;
    }

    /** Every item an ingredient of the type's recipes lists, kept per table and type. Null when a
     *  recipe is not a plain SoulExtractionRecipe or has no, an empty or a custom ingredient, since
     *  its items then don't bound what it accepts. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Set<Item> accepted(Multimap<?, ?> table, RecipeType<?> type) {
        Accepted a = accepted;
        if (a != null && a.table() == table && a.type() == type) {
            return a.items();
        }
        Set<Item> items = new HashSet<>();
        recipes:
        for (Object o : ((Multimap) table).get(type)) {
            if (!(o instanceof RecipeHolder<?> holder) || holder.value() == null
                || holder.value().getClass() != SoulExtractionRecipe.class) {
                items = null;
                break;
            }
            SoulExtractionRecipe recipe = (SoulExtractionRecipe) holder.value();
            if (recipe.getIngredients().isEmpty()) {
                items = null;
                break;
            }
            for (Ingredient ingredient : recipe.getIngredients()) {
                if (ingredient == null || ingredient.isEmpty() || ingredient.isCustom()) {
                    items = null;
                    break recipes;
                }
                for (ItemStack stack : ingredient.getItems()) {
                    items.add(stack.getItem());
                }
            }
        }
        accepted = new Accepted(table, type, items);
        return items;
    }

    /** Shadow mode: the look-up ran although {@link #none} said no recipe accepts the input, so a
     *  recipe it found is a mismatch. */
    public static void shadow(Optional<?> found) {
        SHADOW_CHECKS.incrementAndGet();
        if (found != null && found.isPresent()) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: the skipped look-up finds {}", KEY, n, found.get());
            }
        }
    }
}
