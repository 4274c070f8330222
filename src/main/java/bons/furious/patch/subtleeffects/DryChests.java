package bons.furious.patch.subtleeffects;

import einstein.subtle_effects.ticking.tickers.ChestBlockEntityTicker;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Subtle Effects' chest tickers skip the blocked-chest test for chests that are not underwater.
 */
public final class DryChests {
	/**
	 * Only "false", in any case, turns this off; an unset property leaves it on.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.subtleeffectsDryChestGuard", "true"));

	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.subtleeffectsDryChestGuard.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	/** Blocked-chest tests skipped. */
	public static long skipped;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	/**
	 * Not volatile, so threads racing here may log the notice more than once.
	 */
	private static boolean announced;

	private DryChests() {}

	/**
	 * Whether the blocked-chest test can be skipped: only with both tick counters at zero, the profiler inactive, and
	 * the chest (or either half of a double chest) not underwater. In shadow mode the case is only counted.
	 */
	public static boolean skip(Level level, BlockPos pos, boolean isDouble, BlockPos other, int animationTicks, int ticksSinceLastAnimation) {
		if (!enabled) {
			return false;
		}
		// Any running animation keeps the stock path.
		if (animationTicks != 0 || ticksSinceLastAnimation != 0) {
			return false;
		}
		// leave the stock path alone while the profiler is active
		if (level.getProfiler() != InactiveProfiler.INSTANCE) {
			return false;
		}
		// For a double chest, one half that is not underwater is enough. The other position is
		// read only when isDouble is set.
		boolean dryReturn = !ChestBlockEntityTicker.isUnderwater(level, pos)
			|| (isDouble && !ChestBlockEntityTicker.isUnderwater(level, other));
		if (!dryReturn) {
			return false;
		}
		// Shadow mode counts the would-be skip but still runs the stock test. No mismatch is
		// recorded here.
		if (SHADOW) {
			SHADOW_CHECKS.incrementAndGet();
			return false;
		}
		skipped++;
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: subtleeffects_dry_chest_guard: Subtle Effects' chest tickers skip the blocked-chest test for chests that are not underwater");
		}
		return true;
	}
}
