package bons.furious.patch.vanilla_drops_c49;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Places block drops at the centre of their block and lets them hop straight up.
 */
public final class CentredDrops {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Whether block drops spawn at the centre of their block and fly straight up.
     *
     * <p>Read through {@code bons_and_furious.vanillaBlockDropsCentred}, defaulting to true.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty(
                    "bons_and_furious.vanillaBlockDropsCentred", "true"));

    private static volatile boolean announced;

    private CentredDrops() {
    }

    /**
     * The sideways offset to give a dropped item: the vanilla random one when off, none when on.
     */
    public static double offset(RandomSource random, double min, double max) {
        if (!enabled) return Mth.nextDouble(random, min, max);
        // Logs once, on the first call that applies the change.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_block_drops_centred applies "
                    + "(block drops appear at the block centre and hop straight up)");
        }
        // No sideways offset, so the item stays at the position the caller passes.
        return 0.0D;
    }

    /**
     * The item entity to drop; when on, it starts with a straight upward motion only.
     */
    public static ItemEntity item(Level level, double x, double y, double z, ItemStack stack) {
        // When on, the item starts with 0.2 upward motion and none sideways. When off, motion is
        // left to the vanilla constructor.
        return enabled
                ? new ItemEntity(level, x, y, z, stack, 0.0D, 0.2D, 0.0D)
                : new ItemEntity(level, x, y, z, stack);
    }
}
