package bons.furious.patch.crittersandcompanions_coo49;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Looks up the worn pearl necklace by walking the equipment once: the first item of the requested
 * necklace type with the highest level wins, or nothing when none is worn.
 */
@SuppressWarnings("unchecked")
public final class NecklaceLoop {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.crittersandcompanionsNecklaceLoop", "true"));

    private static volatile boolean announced;

    private NecklaceLoop() {}

    /**
     * Keeps the item with the highest level seen so far; a later equal level never evicts the
     * earlier item.
     */
    private static final class Best implements Consumer<ItemStack> {
        final Class<?> type;
        final ToIntFunction<Object> level;
        Object best;
        int bestLevel;

        Best(Class<?> type, ToIntFunction<Object> level) {
            this.type = type;
            this.level = level;
        }

        @Override
        public void accept(ItemStack stack) {
            Item item = stack.getItem();
            if (!type.isInstance(item)) {
                return;
            }
            int l = level.applyAsInt(item);
            if (best == null || l > bestLevel) {
                best = item;
                bestLevel = l;
            }
        }
    }

    public static <T> Optional<T> wearing(
            Stream<ItemStack> equipment,
            Class<?> necklaceType,
            ToIntFunction<Object> level) {
        if (!announced) {
            announce();
        }
        var finder = new Best(necklaceType, level);
        equipment.forEach(finder);
        return Optional.ofNullable((T) finder.best);
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: crittersandcompanions_necklace_loop: the pearl necklace lookup"
                + " walks the equipment once, without stream stages");
    }
}
