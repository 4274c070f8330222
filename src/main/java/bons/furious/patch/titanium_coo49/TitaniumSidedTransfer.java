package bons.furious.patch.titanium_coo49;

import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.RandomizableContainer;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

import org.apache.logging.log4j.LogManager;

/**
 * titanium_sided_transfer_empty: a sided transfer of an empty stack skips its first slot lookup.
 */
public final class TitaniumSidedTransfer {

    /** On unless -Dbons_and_furious.titaniumSidedTransferEmpty=false. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.titaniumSidedTransferEmpty", "true"));

    /** Number of lookups that were skipped. */
    public static long skipped;

    private static volatile boolean announced;

    private TitaniumSidedTransfer() {}

    /**
     * True when reading dest may change it, so the real lookup must run: a vanilla container
     * whose loot table is not unpacked yet fills on its first read. A double chest or a sided
     * wrapper hides its containers, so it counts as one that may.
     */
    public static boolean fillsOnRead(IItemHandler dest) {
        if (dest instanceof SidedInvWrapper) {
            return true;
        }
        if (dest instanceof InvWrapper wrapper) {
            Container inv = wrapper.getInv();
            return inv instanceof CompoundContainer
                    || inv instanceof RandomizableContainer loot && loot.getLootTable() != null;
        }
        return false;
    }

    /** Counts a skipped lookup and announces the switch once. */
    public static void skipped() {
        skipped++;
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: titanium_sided_transfer_empty applies (a Titanium sided transfer of an empty stack skips its first slot lookup)");
        }
    }
}
