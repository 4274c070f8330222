package bons.furious.patch.powah_coo49;

import com.google.common.primitives.Ints;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code powah_container_charge_streamless} lets the Energy Hopper charge its container's slots by walking them directly instead of building a stream and a list.
 * Default ON.
 *
 * {@code powah_container_charge_idle_skip} marks the container changed only when something was actually charged. Default ON.
 */
public final class PowahContainerCharge {
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.powahContainerChargeStreamless", "true"));

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	/**
	 * Shared empty array, so a container of size 0 allocates nothing.
	 */
	private static final ItemStack[] NONE = new ItemStack[0];

	private static volatile boolean announced;
	private static volatile boolean announcedIdle;

	private PowahContainerCharge() {}

	/** Charges {@code container}'s slots with no more than {@code maxPerSlot} each and no more than {@code maxTotal} in all, and returns how much was charged. */
	public static long charge(Container container, long maxPerSlot, long maxTotal, boolean onlyWhenCharged) {
		// Each mode logs its own message once.
		if (!onlyWhenCharged) {
			if (!announced) {
				announce();
			}
		} else if (!announcedIdle) {
			announceIdle();
		}

		int n = container.getContainerSize();
		// The stacks are gathered first, then charged.
		ItemStack[] stacks = n > 0 ? new ItemStack[n] : NONE;

		for (int i = 0; i < n; i++) {
			stacks[i] = container.getItem(i);
		}

		long charged = 0L;

		for (ItemStack stack : stacks) {
			if (stack.isEmpty()) {
				continue;
			}

			IEnergyStorage energy = stack.getCapability(Capabilities.EnergyStorage.ITEM);

			if (energy != null) {
				// Each slot gets at most the smaller of the per-slot cap and what is left of the
				// total. For example, with 1000 per slot and 2500 in all, after two slots take
				// 1000 each, the third is offered 500. saturatedCast keeps long limits within int.
				charged += (long) energy.receiveEnergy(Ints.saturatedCast(Math.min(maxPerSlot, maxTotal - charged)), false);
			}
		}

		// With onlyWhenCharged off the container is always marked changed. With it on, it is
		// marked only when charged > 0.
		if (!onlyWhenCharged || charged > 0L) {
			container.setChanged();
		}

		return charged;
	}

	private static void announce() {
		announced = true;
		LOGGER.info("Bons and Furious: powah_container_charge_streamless applies (Energy Hopper charging walks the container's slots without building a stream and a list)");
	}

	private static void announceIdle() {
		announcedIdle = true;
		LOGGER.info("Bons and Furious: powah_container_charge_idle_skip applies (an Energy Hopper with no energy or no charge rate leaves its container alone; the container is marked changed only when something was charged)");
	}
}
