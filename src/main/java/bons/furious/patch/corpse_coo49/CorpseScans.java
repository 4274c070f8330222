package bons.furious.patch.corpse_coo49;

import de.maxhenkel.corpse.corelib.death.Death;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;

/**
 * Emptiness checks over a death's stored items, using plain loops instead of streams.
 */
public final class CorpseScans {

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.corpseIdleScanStreamless", "true"));

	private CorpseScans() {
	}

	private static volatile boolean announced;

	/**
	 * True when main, armor and offhand hold only empty stacks.
	 */
	public static boolean mainEmpty(Death death) {
		if (!announced) announce();
		// Stops at the first list holding a non-empty stack.
		return allEmpty(death.getMainInventory())
				&& allEmpty(death.getArmorInventory())
				&& allEmpty(death.getOffHandInventory());
	}

	/** True when the corpse's additional items are all empty. */
	public static boolean additionalEmpty(Death death) {
		if (!announced) announce();
		return allEmpty(death.getAdditionalItems());
	}

	/**
	 * An indexed loop needs no iterator or stream, and an empty list counts as all empty.
	 */
	static boolean allEmpty(NonNullList<ItemStack> list) {
		for (int i = 0, n = list.size(); i < n; i++) {
			if (!list.get(i).isEmpty()) return false;
		}
		return true;
	}

	private static void announce() {
		announced = true;
		LogManager.getLogger("Bons and Furious")
				.info("Bons and Furious: corpse_idle_scan_streamless applies (corpses check their stored items with plain loops instead of streams)");
	}
}
