package bons.furious.patch.arsadditions_coo49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets charms tick from the inventory only while held in either hand.
 */
public final class AaCharms {

    static final String KEY = "arsadditions_charm_held_only_inventory_tick";

    /**
     * Kill switch: on unless the system property is {@code "false"}.
     */
    public static volatile boolean heldOnly =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.arsadditionsCharmHeldOnlyInventoryTick", "true"));

    public static long skipped;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private AaCharms() {
    }

    /**
     * @return true when {@code stack} is stowed and the body should be skipped.
     */
    public static boolean skipStowed(ItemStack stack, Entity entity) {
        if (!heldOnly || !(entity instanceof LivingEntity living)) return false;
        if (stack == living.getMainHandItem() || stack == living.getOffhandItem()) return false;
        // Plain field without synchronization; it is a rough count.
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {}: charms tick from the inventory only while held", KEY);
        }
        return true;
    }
}
