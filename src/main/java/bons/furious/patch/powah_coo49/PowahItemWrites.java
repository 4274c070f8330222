package bons.furious.patch.powah_coo49;

import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import owmii.powah.components.PowahComponents;
import owmii.powah.lib.logistics.energy.Energy;

/**
 * {@code powah_item_energy_same_value_write_skip}: a plain {@code Energy.Item} does not rewrite a stack's energy component with the value it already holds.
 * Default ON.
 */
public final class PowahItemWrites {
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.powahItemEnergySameValueWriteSkip", "true"));

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static volatile boolean announced;

	private PowahItemWrites() {}

	public static boolean unchanged(Energy.Item self, ItemStack stack) {
		// Only Energy.Item itself is skipped, never a subclass. A null stack is always written.
		if (!enabled || stack == null || self.getClass() != Energy.Item.class) {
			return false;
		}

		// Stacks whose prototype already carries the component are always written.
		if (stack.getPrototype().has(PowahComponents.ENERGY_STORED)) {
			return false;
		}

		Long held = stack.get(PowahComponents.ENERGY_STORED);

		// A stack without the component is always written. The skip applies only when the held
		// value equals the stored one.
		if (held == null || held != self.getStored()) {
			return false;
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: powah_item_energy_same_value_write_skip applies (a Powah item's energy component is no longer rewritten with the value it already holds)");
		}

		return true;
	}
}
