package bons.furious.patch.mysticalagriculture_coo49;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

import org.apache.logging.log4j.LogManager;

/** {@code mysticalagriculture_soul_extractor_empty_skip}: tells whether a Soul Extractor's input
 *  slot is empty, so that no recipe is looked up for it. Selected by
 *  {@code bons_and_furious.mysticalagricultureSoulExtractorEmptySkip}. */
public final class SoulExtractorEmpty {
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.mysticalagricultureSoulExtractorEmptySkip", "true"));
    private static volatile boolean announced;

    private SoulExtractorEmpty() {
    }

    /** When it returns {@code true} the recipe look-up is skipped. */
    public static boolean empty(RecipeInput input) {
        // A null or zero-size input is not called empty, so the look-up still runs.
        if (input == null || input.size() < 1) {
            return false;
        }
        // Only slot 0 decides. A null stack, or one with an item, keeps the look-up.
        ItemStack first = input.getItem(0);
        if (first == null || !first.isEmpty()) {
            return false;
        }
        // The flag is set before logging, so the announcement appears once per set flag.
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: mysticalagriculture_soul_extractor_empty_skip applies"
                + " (a Soul Extractor with an empty input slot looks no recipe up)");
        }
        return true;
    }
}
