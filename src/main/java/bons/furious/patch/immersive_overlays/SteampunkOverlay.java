package bons.furious.patch.immersive_overlays;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Lets the steampunk overlay of immersivearmors_steampunk_item_identity
 * compare armour items with the chestplate item itself instead of looking
 * each slot's id up in the registry.
 * <p>
 * When the chestplate id names no registered item, the compare stands
 * aside for good and the overlay loop runs as shipped.
 * <p>
 * Switched off with system property
 * {@code bons_and_furious.immersivearmorsSteampunkItemIdentity} set to
 * {@code false}. The {@code .shadow=true} flag additionally compares by
 * registry id and counts any mismatch.
 */
public final class SteampunkOverlay {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.immersivearmorsSteampunkItemIdentity", "true"));

    public static final boolean SHADOW =
        Boolean.getBoolean("bons_and_furious.immersivearmorsSteampunkItemIdentity.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    // Resolved on the first call of chestplate(...).
    private static volatile ResourceLocation id;
    private static volatile Item chestplate;
    private static volatile boolean unresolved;

    private SteampunkOverlay() {}

    /** The current resolution, diagnostics only. */
    public static Item resolved() {
        return chestplate;
    }

    /** Whether the id was given up on, diagnostics only. */
    public static boolean gaveUp() {
        return unresolved;
    }

    /**
     * The chestplate to compare with, resolved once from stockId, or null
     * while the compare must stand aside. An id that names no registered
     * item ends the lookups for good.
     */
    public static Item chestplate(ResourceLocation stockId) {
        // Once resolved, the first item is returned whatever stockId later calls pass.
        Item current = chestplate;
        if (current != null) {
            return current;
        }
        // After a failed resolve, every later call answers null, even for a different stockId.
        if (unresolved) {
            return null;
        }
        Registry<Item> items = BuiltInRegistries.ITEM;
        // BuiltInRegistries.ITEM is a defaulted registry, so get alone would answer its default
        // item for an unknown id. containsKey guards against that.
        Item found = items.containsKey(stockId) ? items.get(stockId) : null;
        // only an item registered under exactly this id counts
        if (found != null && stockId.equals(items.getKey(found))) {
            id = stockId;
            chestplate = found;
            LOGGER.info("Bons and Furious: immersivearmors_steampunk_item_identity applies"
                + " (the steampunk overlay compares armour items with {} instead of looking"
                + " every slot up in the registry){}", stockId,
                SHADOW ? " - shadow verification on" : "");
            return found;
        }
        unresolved = true;
        LOGGER.info("Bons and Furious: immersivearmors_steampunk_item_identity stands aside:"
            + " {} is not a registered item; Immersive Armors' overlay loop is left as shipped",
            stockId);
        return null;
    }

    /**
     * Whether the slot holds the chestplate. In shadow mode the registry id
     * compare decides wherever the two disagree.
     */
    public static boolean matches(ItemStack slot, Item chestplate) {
        // slot must not be null.
        Item item = slot.getItem();
        boolean ours = item == chestplate;
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            // If chestplate(...) never resolved, id is null and the stock side answers false.
            boolean stock = BuiltInRegistries.ITEM.getKey(item).equals(id);
            if (stock != ours) {
                long m = SHADOW_MISMATCHES.incrementAndGet();
                if (m <= 20) {
                    LOGGER.warn("Bons and Furious: immersivearmors_steampunk_item_identity"
                        + " shadow mismatch #{}: {} (stock {}, identity {})", m, item, stock, ours);
                }
                return stock;
            }
        }
        return ours;
    }
}
