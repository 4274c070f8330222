package bons.furious.patch.copycats_c49;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Remembers per block state whether its holder is tagged, so the holder is asked once.
 */
public final class OcclusionMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.copycatsOcclusionHolderMemo", "true"));

    /** The first location asked about; only answers for that location are memoized. */
    private static volatile ResourceLocation known;

    private static volatile boolean announced;

    /**
     * UNKNOWN is 0 so a memo byte that was never written reads as unknown.
     */
    public static final byte UNKNOWN = 0;
    public static final byte FALSE = 1;
    public static final byte TRUE = 2;

    private OcclusionMemo() {
    }

    /**
     * Bit 0 of the result is whether {@code holder} is tagged {@code tag}. When a fresh answer
     * should be memoized, the memo value to store ({@link #TRUE} or {@link #FALSE}) is returned in
     * the bits above it.
     */
    public static int is(Holder<?> holder, ResourceLocation tag, byte memo) {
        var k = known;
        // The first tag seen becomes the only one memoized; later calls never replace it.
        if (k == null) known = k = tag;
        // Compared by reference, so an equal but distinct ResourceLocation is not memoized.
        boolean same = tag == k;
        if (enabled && same && memo != UNKNOWN) return memo == TRUE ? 1 : 0;
        boolean answer = holder.is(tag);
        if (enabled && same) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: copycats_occlusion_holder_memo applies (Copycats+"
                        + " asks each block state's holder for copycat_base once)");
            }
            // Example: tagged gives 1 | (2 << 1) = 5, untagged gives 0 | (1 << 1) = 2. Results 0
            // and 1 have nothing above bit 0, meaning there is nothing to store.
            return (answer ? 1 : 0) | ((answer ? TRUE : FALSE) << 1);
        }
        return answer ? 1 : 0;
    }
}
