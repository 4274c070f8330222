package bons.furious.patch.fluidium_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/**
 * {@code fluidium_claim_lookup_memo} -- Fluidium's FTB Chunks claim predicate.
 *
 * <p>Answers from {@code FTBChecker.claimed} are kept per dimension and chunk in a small table, valid until
 * {@link #epoch} changes, which happens whenever FTB Chunks registers or unregisters a claim. Anything this
 * class cannot vouch for asks FTB Chunks as before.
 */
public final class ClaimMemo {
	/**
	 * {@code -Dbons_and_furious.fluidiumClaimLookupMemo=false} is the switch.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.fluidiumClaimLookupMemo", "true"));

	/**
	 * True = on every table hit, ask FTB Chunks too, count disagreements and return FTB's answer.
	 */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.fluidiumClaimLookupMemo.shadow");

	/** Shadow checks run so far, and the subset that disagreed. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Advanced by {@link #bump}, read here. */
	public static volatile int epoch;

	/** Matched by name. */
	static final String FTB_CHECKER = "me.kall.fluidium.common.integration.ftbchunks.FTBChecker";
	static final String MANAGER_IMPL = "dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl";

	/**
	 * 4096 slots, a power of two, so masking with SIZE - 1 maps any hash onto 0..4095.
	 */
	private static final int SIZE = 1 << 12;
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * Only this thread reads or writes the table; other threads go straight to FTB Chunks. The
	 * weak reference does not keep a finished thread alive.
	 */
	private static WeakReference<Thread> owner = new WeakReference<>(null);

	/** Identity of the manager the table holds answers for. */
	private static WeakReference<Object> manager = new WeakReference<>(null);

	private static Class<?> checkerClass;
	private static Class<?> managerClass;

	// SoA table. A hit reads ANSWERS, a miss writes all five, so they agree.
	private static final Object[] DIMS = new Object[SIZE];
	private static final int[] XS = new int[SIZE];
	private static final int[] ZS = new int[SIZE];
	private static final int[] EPOCHS = new int[SIZE];
	private static final boolean[] ANSWERS = new boolean[SIZE];

	private static volatile boolean announced;
	/**
	 * Plain counters, touched only by the owning thread.
	 */
	public static long hits;
	public static long misses;

	/** 0 = not decided yet, 1 = memoizing, -1 = stood down for the session. */
	static int verified;

	private ClaimMemo() {
	}

	/**
	 * Should this manager be memoized? Decided once, here.
	 *
	 * <p>A manager is accepted on proof only.
	 */
	static boolean verified(Object manager) {
		// Decided on the first call and never revisited; -1 holds for the rest of the session.
		if (verified != 0) {
			return verified > 0;
		}

		String why = FluidiumPlugin.managerVerdict;

		if (why == null) {
			// The plugin never inspected the manager. Fail closed.
			why = "FtbClaimEpochMixin was not applied to FTB Chunks' claim manager";
		}

		// An empty verdict means the plugin found the bytecode sound. The loaded class and the
		// mixins applied later must then pass too.
		if (why.isEmpty()) {
			why = fieldWidened(manager.getClass());
		}

		if (why.isEmpty()) {
			why = laterManagerMixins();
		}

		if (!why.isEmpty()) {
			// Once per session.
			verified = -1;
			LOGGER.info("Bons and Furious: fluidium_claim_lookup_memo stands down for this session: {}; "
					+ "Fluidium asks FTB Chunks every time", why);
			return false;
		}

		verified = 1;
		return true;
	}

	/**
	 * Names a foreign mixin applied to the manager at or after the epoch mixin's priority, which could have
	 * changed the class after the plugin inspected it. Empty when there is none.
	 */
	public static String laterManagerMixins() {
		try {
			int ours = FluidiumPlugin.epochPriority;

			for (IMixinInfo mi : ClassInfo.forName(FluidiumPlugin.MANAGER).getAppliedMixins()) {
				if (mi.getClassName().startsWith("bons.furious.mixin.fluidium_coo49.")) {
					continue;
				}

				// Only mixins applied before ours were seen by the inspection; a tie counts as later.
				if (mi.getPriority() < ours) {
					continue;
				}

				return "the mixin " + mi.getClassName() + " (priority " + mi.getPriority()
						+ ") was applied to ClaimedChunkManagerImpl after the look at its claim map";
			}

			return "";
		} catch (Throwable t) {
			// A failure to list the mixins also stands the memo down.
			return "the mixins applied to ClaimedChunkManagerImpl could not be listed (" + t + ")";
		}
	}

	/** Checks, on the loaded class, that the claim map field is still private. Empty when it is. */
	public static String fieldWidened(Class<?> managerClass) {
		try {
			int mod = managerClass.getDeclaredField(FluidiumPlugin.FIELD).getModifiers();

			return Modifier.isPrivate(mod)
					? ""
					: "the claim map field is not private here (" + Modifier.toString(mod) + ")";
		} catch (Throwable t) {
			return "the claim map field could not be inspected (" + t + ")";
		}
	}

	/**
	 * Called when FTB Chunks registers or unregisters a claim; every kept answer goes stale.
	 */
	public static void bump() {
		// Only equality with EPOCHS is tested, so the value itself means nothing; any change makes
		// every slot stale.
		epoch++;
	}

	/**
	 * The replacement for {@code FTBChecker.claimed}.
	 *
	 * <p>Anything outside the exact calling context decided by
	 * {@link #FTB_CHECKER} and {@link #verified} runs {@code original}.
	 */
	public static boolean claimed(Object checker, Level level, BlockPos pos, Operation<Boolean> original) {
		// Null inputs and the off switch pass straight through, unmemoized.
		if (!enabled || level == null || pos == null || checker == null) {
			return original.call(checker, level, pos);
		}

		Thread t = Thread.currentThread();
		Thread o = owner.get();

		if (o != t) {
			// Another live thread owns the table, so this call is answered by FTB Chunks.
			if (o != null && o.isAlive()) {
				return original.call(checker, level, pos);
			}

			// The table belongs to one thread; a dead owner is replaced and the table flushed.
			synchronized (ClaimMemo.class) {
				o = owner.get();

				// Checked again under the lock: when two threads race for a dead owner's table,
				// only the first takes it.
				if (o == null || !o.isAlive()) {
					owner = new WeakReference<>(t);
					manager = new WeakReference<>(null);
					// Nulling DIMS alone empties the table: a hit needs DIMS[slot] == dim, and a
					// dimension key is never null.
					Arrays.fill(DIMS, null);
				}
			}

			// The loser of that race is answered by FTB Chunks.
			if (owner.get() != t) {
				return original.call(checker, level, pos);
			}
		}

		// Only Fluidium's FTB checker is accelerated.
		Class<?> cc = checker.getClass();

		if (cc != checkerClass) {
			// The first class with the expected name is pinned. Later calls compare by identity,
			// and any other class goes to the original.
			if (checkerClass != null || !cc.getName().equals(FTB_CHECKER)) {
				return original.call(checker, level, pos);
			}

			checkerClass = cc;
		}

		FTBChunksAPI.API api = FTBChunksAPI.api();

		if (!api.isManagerLoaded()) {
			return original.call(checker, level, pos);
		}

		Object m = api.getManager();

		if (m == null) {
			return original.call(checker, level, pos);
		}

		Class<?> mc = m.getClass();

		if (mc != managerClass) {
			if (managerClass != null || !mc.getName().equals(MANAGER_IMPL)) {
				return original.call(checker, level, pos);
			}

			managerClass = mc;
		}

		if (!verified(m)) {
			return original.call(checker, level, pos);
		}

		// A different manager instance invalidates every kept answer.
		if (m != manager.get()) {
			manager = new WeakReference<>(m);
			Arrays.fill(DIMS, null);
		}

		// Read before the query, so a bump during the query is caught at the store below.
		int e = epoch;

		ResourceKey<Level> dim = level.dimension();
		// Arithmetic shift floors: block x = -1 is chunk -1, and x = 17 is chunk 1.
		int x = pos.getX() >> 4;
		int z = pos.getZ() >> 4;

		// Keyed by the chunk FTB asks about, not by the block.
		int h = System.identityHashCode(dim) * 31 + x * 0x9E3779B9 + z * 0x85EBCA6B;
		// Folding the high half in lets the bits above the 12 kept by the mask still affect the
		// slot.
		int slot = (h ^ (h >>> 16)) & (SIZE - 1);

		// One entry per slot. A colliding chunk misses and overwrites it.
		if (DIMS[slot] == dim && XS[slot] == x && ZS[slot] == z && EPOCHS[slot] == e) {
			boolean kept = ANSWERS[slot];

			if (SHADOW) {
				boolean asked = original.call(checker, level, pos);
				SHADOW_CHECKS.incrementAndGet();

				// Every mismatch is counted, but only the first 20 are logged.
				if (asked != kept && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
					LOGGER.warn("Bons and Furious: fluidium_claim_lookup_memo SHADOW MISMATCH at {} in {}: kept {}, FTB answered {}", pos, dim.location(), kept, asked);
				}

				// In shadow mode hits are not counted, and FTB's answer wins.
				return asked;
			}

			hits++;

			return kept;
		}

		boolean answer = original.call(checker, level, pos);
		misses++;

		// A claim change during the query leaves the answer unstored.
		if (epoch == e) {
			DIMS[slot] = dim;
			XS[slot] = x;
			ZS[slot] = z;
			EPOCHS[slot] = e;
			ANSWERS[slot] = answer;
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: fluidium_claim_lookup_memo: Fluidium's FTB Chunks claim answers are kept per chunk until a claim changes");
		}

		return answer;
	}
}
