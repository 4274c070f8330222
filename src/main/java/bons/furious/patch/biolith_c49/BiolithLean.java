package bons.furious.patch.biolith_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.datafixers.util.Either;
import com.terraformersmc.biolith.impl.biome.InterfaceBiomeSource;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Behavior of {@code biolith_biome_entries_lock_free}: once Biolith's biome list is built, it is read without Biolith's lock.
 * <p>
 * On by default; off by {@code -Dbons_and_furious.biolithBiomeEntriesLockFree=false}. The shadow mode
 * ({@code -Dbons_and_furious.biolithBiomeEntriesLockFree.shadow=true}) calls the original locked read too, counts when it returned
 * a different list, and returns the original's value.
 */
public final class BiolithLean {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean lockFree =
		!"false".equalsIgnoreCase(System.getProperty("bons_and_furious.biolithBiomeEntriesLockFree", "true"));
	/** true (-Dbons_and_furious.biolithBiomeEntriesLockFree.shadow): compare against the original locked read and return its value. */
	public static final boolean LOCK_FREE_SHADOW = Boolean.getBoolean("bons_and_furious.biolithBiomeEntriesLockFree.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	private static volatile boolean lockAnnounced;

	private BiolithLean() {}

	/**
	 * Serves the biome list:
	 * <ul>
	 *   <li><b>lock-free</b> - returns the already built list directly.
	 *   <li><b>shadow</b> - runs the original locked read too, counts mismatches and returns the original's value.
	 *   <li><b>otherwise</b> (off, not a Biolith source, or list not built yet) - the original call runs.
	 * </ul>
	 */
	public static Object entries(Object source, Either<?, ?> either, Function<?, ?> left, Function<?, ?> right, Operation<Object> original) {
		// Any other source, or the fix switched off, takes the original call at the end.
		if (lockFree && source instanceof InterfaceBiomeSource biolith) {
			Object built = biolith.biolith$getBiomeEntries();
			// Until Biolith's list exists, every read goes through the original locked call and
			// nothing is announced.
			if (built == null) {return original.call(either, left, right);}
			if (LOCK_FREE_SHADOW) {
				Object locked = original.call(either, left, right);
				SHADOW_CHECKS.incrementAndGet();
				// Compared by identity, so an equal but distinct list counts as a mismatch.
				if (locked != built) {
					long m = SHADOW_MISMATCHES.incrementAndGet();
					// Only the first 20 mismatches are logged; the counter keeps counting.
					if (m <= 20) {LOGGER.warn("Bons and Furious: biolith_biome_entries_lock_free shadow mismatch #{}: Biolith returned another list", m);}
				}
				// Shadow mode always returns the locked value, so it changes no result and never
				// announces.
				return locked;
			}
			if (!lockAnnounced) {
				lockAnnounced = true;
				LOGGER.info("Bons and Furious: biolith_biome_entries_lock_free applies (Biolith's biome list is read without its lock once built)");
			}
			return built;
		}
		return original.call(either, left, right);
	}
}
