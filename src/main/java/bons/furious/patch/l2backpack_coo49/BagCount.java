package bons.furious.patch.l2backpack_coo49;

import dev.xkmc.l2backpack.init.registrate.LBItems;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Counts a bag's used slots from its stored {@code ItemContainerContents} without copying the
 * stacks.
 */
public final class BagCount {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.l2backpackBagCountFromNbt", "true"));

	/** Default off: compute both ways and count disagreements. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.l2backpackBagCountFromNbt.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Returned when the count cannot be taken from the stored contents. */
	public static final int UNKNOWN = Integer.MIN_VALUE;

	private static final String ABSTRACT_BAG =
		"dev.xkmc.l2backpack.content.bag.AbstractBag";

	/**
	 * True only when getContent(ItemStack) resolves to AbstractBag's own declaration. Any lookup
	 * failure counts as overridden. ClassValue computes this once per class.
	 */
	private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
		@Override
		protected Boolean computeValue(Class<?> c) {
			try {
				return c.getMethod("getContent", ItemStack.class).getDeclaringClass().getName()
					.equals(ABSTRACT_BAG);
			} catch (Throwable t) {
				return false;
			}
		}
	};
	private static volatile boolean announced;

	/** Identity cache in front of PLAIN. */
	private static Class<?> lastPlain;
	/**
	 * There is one single-entry cache per answer, so alternating between a plain class and an
	 * overriding class still skips the ClassValue lookup.
	 */
	private static Class<?> lastOwn;

	private BagCount() {}

	/** Whether the class keeps AbstractBag.getContent. */
	public static boolean plain(Class<?> bagClass) {
		if (bagClass == lastPlain) return true;
		if (bagClass == lastOwn) return false;
		boolean p = PLAIN.get(bagClass);
		if (p) {
			lastPlain = bagClass;
		} else {
			lastOwn = bagClass;
		}
		return p;
	}

	/**
	 * Missing contents count as an empty bag, 0. A negative size, contents of another type, or
	 * more stored slots than size give UNKNOWN, which can never be a real count.
	 */
	public static int count(int size, ItemStack stack) {
		if (size < 0) {
			return UNKNOWN;
		}
		Object stored = stack.get(LBItems.BAG_CONTENT);
		if (stored == null) {
			return 0;
		}
		if (!(stored instanceof ItemContainerContents contents) || contents.getSlots() > size) {
			return UNKNOWN;
		}
		int used = 0;
		// Only non-empty stacks are counted. The loop variable is never read.
		for (ItemStack s : contents.nonEmptyItems()) {
			used++;
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: l2backpack_bag_count_from_nbt applies (L2 Backpack counts "
					+ "a bag's used slots from its stored contents without copying them)");
		}

		return used;
	}

	/** Counts the non-empty shipped stacks, logs a disagreement with ours and returns that count. */
	public static int shadow(int ours, List<ItemStack> shipped) {
		int n = 0;
		for (ItemStack s : shipped) {
			if (!s.isEmpty()) {
				n++;
			}
		}

		SHADOW_CHECKS.incrementAndGet();

		if (n != ours) {
			long k = SHADOW_MISMATCHES.incrementAndGet();
			// Only the first 20 mismatches are logged.
			if (k <= 20) {
				LOGGER.warn("Bons and Furious: l2backpack_bag_count_from_nbt shadow mismatch #{}: {} vs {}", k, ours, n);
			}
		}

		// Returns the shipped count, not ours, so the result matches the unpatched one.
		return n;
	}
}
