package bons.furious.patch.subtleeffects;

import einstein.subtle_effects.init.ModConfigs;
import einstein.subtle_effects.util.Util;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Early returns for Subtle Effects' water steam hook and lava spark hook when they would produce nothing.
 */
public final class IdleFluids {
	/**
	 * Only "false", in any case, turns this off; an unset property leaves it on.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.subtleeffectsIdleFluidHooks", "true"));

	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.subtleeffectsIdleFluidHooks.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	/** Water steam hook calls skipped. */
	public static long waterSkipped;
	/** Lava spark hook calls skipped. */
	public static long lavaSkipped;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static boolean announced;
	/**
	 * Set by skipLava in shadow mode and consumed by the next lavaDraw. It is a plain shared
	 * static.
	 */
	private static boolean lavaShadowPending;

	private IdleFluids() {}

	/** Whether the water steam hook can be skipped: both steaming and boiling water are off. */
	public static boolean skipWater() {
		// The Subtle Effects settings are read on every call, so a change takes effect on the next
		// hook call.
		if (!enabled || (Boolean) ModConfigs.BLOCKS.steam.steamingWater.get() || (Boolean) ModConfigs.BLOCKS.steam.boilingWater.get()) {
			return false;
		}
		if (SHADOW) {
			SHADOW_CHECKS.incrementAndGet();
			return false;
		}
		waterSkipped++;
		announce();
		return true;
	}

	/**
	 * Whether the lava spark hook can return early: the block above is solid or not empty, the fluid here is the same
	 * lava and the block is not solid-rendering. In shadow mode the answer is kept for {@link #lavaDraw} and false is
	 * returned.
	 */
	public static boolean skipLava(Fluid self, Level level, BlockPos pos) {
		if (!enabled) {
			return false;
		}
		// Short-circuits in this order, so the fluid and block-state reads happen only when the
		// block above qualifies.
		boolean centreReturns = Util.isSolidOrNotEmpty(level, pos.above())
			&& self.isSame(level.getFluidState(pos).getType())
			&& !level.getBlockState(pos).isSolidRender(level, pos);
		if (SHADOW) {
			lavaShadowPending = centreReturns;
			// Checks are counted only where a skip would have happened.
			if (centreReturns) {
				SHADOW_CHECKS.incrementAndGet();
			}
			return false;
		}
		if (!centreReturns) {
			return false;
		}
		lavaSkipped++;
		announce();
		return true;
	}

	/** Passes a drawn random number through; in shadow mode a draw by a hook that would have been skipped counts as a mismatch. */
	public static double lavaDraw(double value) {
		// The flag is cleared on the first draw, so a hook that draws several numbers counts one
		// mismatch.
		if (SHADOW && lavaShadowPending) {
			lavaShadowPending = false;
			long n = SHADOW_MISMATCHES.incrementAndGet();
			if (n <= 20) {
				LOGGER.warn("Bons and Furious: subtleeffects_idle_fluid_hooks SHADOW MISMATCH {}: a lava hook the switch would have skipped went on to draw a random number", n);
			}
		}
		return value;
	}

	private static void announce() {
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: subtleeffects_idle_fluid_hooks: Subtle Effects' water steam hook is skipped while steaming and boiling water are off, and its lava spark hook returns early for covered lava");
		}
	}
}
