/*
 * Generates Grindstone disenchant recipes one at a time as a resumable state machine, so the work
 * can be spread over calls that each stop at a deadline. Each call to next picks up from the saved
 * enchantment index, item iterator, current stack and level. It walks three nested loops:
 * enchantments from the registry, then the items the platform helper reports as supported for each
 * enchantment, then levels. Items are filtered by the CanEnchant callback, and each recipe is made
 * by the Builder with an empty right slot.
 */
package bons.furious.patch.jei_deferral;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.common.platform.IPlatformIngredientHelper;
import mezz.jei.common.util.RegistryUtil;
import mezz.jei.library.util.ResourceLocationUtil;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Streams every {@code (item, enchantment, level)} disenchant recipe for the Grindstone lazily.
 * Curses are skipped, and levels run from 1 up to the enchantment's max level, capped at 10.
 */
public final class GrindstoneDisenchant {
    private final IPlatformIngredientHelper ingredientHelper;
    private final CanEnchant canEnchant;
    private final Builder builder;
    private final List<Holder.Reference<Enchantment>> enchantments;

    /**
     * Starts empty, so the first call to next falls through to loading the first enchantment;
     * stack stays null until an item passes the filter.
     */
    private Iterator<Holder<Item>> items = Collections.emptyIterator();
    private int enchantmentIndex;
    private Holder<Enchantment> enchantment;
    private ResourceLocation enchantmentId;
    private String enchantmentPath;
    private ItemStack stack;
    private int level;

    public GrindstoneDisenchant(IPlatformIngredientHelper ingredientHelper,
                                 CanEnchant canEnchant, Builder builder) {
        this.ingredientHelper = ingredientHelper;
        this.canEnchant = canEnchant;
        this.builder = builder;
        Registry<Enchantment> registry = RegistryUtil.getRegistry(Registries.ENCHANTMENT);
        this.enchantments = registry.holders().toList();
    }

    /**
     * The next recipe, Deferral.PAUSE when the deadline passes, or Deferral.END when the streams run out.
     */
    Object next(long deadlineNanos) {
        // The deadline is checked before every step, so a long run of rejected items or null
        // recipes can still pause, and the saved fields resume the work on the next call.
        while (System.nanoTime() < deadlineNanos) {
            // Produce a result for the current stack and level
            if (stack != null) {
                // With a max level of 3, levels 1, 2 and 3 are produced; level 4 then fails this
                // test and the stack is dropped.
                if (level <= Math.min(enchantment.value().getMaxLevel(), 10)) {
                    // The post-increment stores the following level before returning, so the next
                    // call resumes one level higher.
                    int currentLevel = level++;
                    ItemStack enchanted = stack.copy();
                    enchanted.enchant(enchantment, currentLevel);

                    String path = "grindstone.disenchantment.%s.%s.%s".formatted(
                        stack.getItem().getDescriptionId(), this.enchantmentPath, Integer.toString(currentLevel));
                    // The path joins the item's description id, the enchantment path and the
                    // level, and is sanitized into a valid resource path.
                    ResourceLocation uid = ResourceLocation.withDefaultNamespace(ResourceLocationUtil.sanitizePath(path));

                    IJeiGrindstoneRecipe recipe = builder.build(enchanted, ItemStack.EMPTY, uid);
                    if (recipe != null) {
                        return recipe;
                    }
                    // A null recipe from the builder is skipped, and the loop moves on to the next
                    // level instead of returning.
                    continue;
                } else {
                    // Level is past max level, move to the next item
                    stack = null;
                }
            }

            // Are there more items for this enchantment?
            if (items.hasNext()) {
                var candidate = new ItemStack(items.next());
                if (candidate.isEnchantable() && canEnchant.test(candidate, enchantment, enchantmentId)) {
                    // We have a good one, take it
                    stack = candidate;
                    level = 1;
                }
                // A rejected item just loops again, so the deadline is checked between items.
                continue;
            }

            // Move to the next enchantment
            if (enchantmentIndex >= enchantments.size()) {
                return Deferral.END;
            }
            enchantment = enchantments.get(enchantmentIndex++);
            if (enchantment.is(EnchantmentTags.CURSE)) {
                continue;
            }
            // A holder without a key gives a null id and path, and both are passed on as null.
            enchantmentId = enchantment.unwrapKey().map(ResourceKey::location).orElse(null);
            this.enchantmentPath = enchantmentId == null ? null : enchantmentId.getPath();
            this.items = ingredientHelper.getSupportedItems(enchantment).iterator();
        }
        return Deferral.PAUSE;
    }

    public interface CanEnchant {
        boolean test(ItemStack item, Holder<Enchantment> enchantment, ResourceLocation id);
    }

    public interface Builder {
        IJeiGrindstoneRecipe build(ItemStack left, ItemStack right, ResourceLocation uid);
    }
}
