package bons.furious.patch.client_shake_gate;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presence gates for the camera-shake entity searches of several mods.
 * <p>
 * When the class-count layer says the level holds none of the searched class, the search is
 * marked, and the inner entity walk on the same thread, level and base class is skipped by
 * {@link #skipWalk}. In shadow mode the search runs in full and any entity it finds is logged as a
 * mismatch.
 */
public final class ShakeGate {

	/** Per-mod rules, each default on ("false" disables). */
	public static volatile boolean cataclysm = flag("cataclysmShakeScanPresenceGate");
	public static volatile boolean alexscaves = flag("alexscavesShakeScanPresenceGate");
	public static volatile boolean legendaryMonsters = flag("legendaryMonstersShakeScanPresenceGate");
	public static volatile boolean mowziesmobs = flag("mowziesmobsShakeScanPresenceGate");
	public static volatile boolean crypticfoes = flag("crypticfoesShakeScanPresenceGate");

	/** Rule: skip the inner entity walk of a gated search; default on, "false" disables. */
	public static volatile boolean walkSkip = flag("entityWalkSkip");

	/** Rule: shadow mode — the shake search runs in full; only the layer's answer is compared. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.shakeScanPresenceGate.shadow");
	/** Shadow mode only: searches compared against the layer's answer. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	/** Shadow mode only: searches that found an entity where the layer answered none. */
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Searches marked for a walk skip. */
	public static long marked;
	/** Inner entity walks skipped. */
	public static long walksSkipped;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static final String LAYER = "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts";
	private static final String SHAKES_SCREEN_NAME = "com.github.alexmodguy.alexscaves.server.entity.util.ShakesScreen";
	/** Handles into the class-count layer; null when it cannot be reached. */
	private static final MethodHandle NONE_OF;
	private static final MethodHandle NONE;
	/** The layer's tracked index for Alex's Caves' ShakesScreen, or -1. */
	private static final int SHAKES_SCREEN;

	static {
		MethodHandle noneOf = null;
		MethodHandle none = null;
		int shakes = -1;
		try {
			Class<?> counts = Class.forName(LAYER, false, ShakeGate.class.getClassLoader());
			MethodHandles.Lookup lookup = MethodHandles.lookup();
			noneOf = lookup.findStatic(counts, "noneOf",
					MethodType.methodType(boolean.class, Level.class, Class.class));
			none = lookup.findStatic(counts, "none",
					MethodType.methodType(boolean.class, Level.class, int.class));
			// invokeExact needs the call's static types to be exactly (String)int, hence the int
			// cast.
			shakes = (int) lookup.findStatic(counts, "trackedIndex",
					MethodType.methodType(int.class, String.class))
					.invokeExact(SHAKES_SCREEN_NAME);
		} catch (Throwable t) {
			// All three are reset together, so a partial lookup never leaves one handle usable and
			// another null.
			noneOf = none = null;
			shakes = -1;
			LOGGER.warn("Bons and Furious: the camera-shake presence gates cannot reach vanilla_entity_class_count_layer ({}); every search runs in full", t.toString());
		}
		NONE_OF = noneOf;
		NONE = none;
		SHAKES_SCREEN = shakes;
	}

	private static boolean flag(String name) {
		// Only "false", in any case, disables. Unset or any other value leaves the rule on.
		return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
	}

	private ShakeGate() {
	}

	/**
	 * Keys index KEYS and pick bits of announced. They must follow KEYS order and stay below 32.
	 */
	public static final int KEY_CATACLYSM = 0;
	public static final int KEY_ALEXSCAVES = 1;
	public static final int KEY_LEGENDARY_MONSTERS = 2;
	public static final int KEY_MOWZIESMOBS = 3;
	public static final int KEY_CRYPTICFOES = 4;

	private static final String[] KEYS = {
			"cataclysm_shake_scan_presence_gate",
			"alexscaves_shake_scan_presence_gate",
			"legendary_monsters_shake_scan_presence_gate",
			"mowziesmobs_shake_scan_presence_gate",
			"crypticfoes_shake_scan_presence_gate"
	};

	/** Whether the layer says the level holds none of the searched class. */
	static boolean noneOf(Object level, Class<?> searched) {
		if (NONE_OF == null || !(level instanceof Level ml)) return false;
		try {
			// The raw Class cast makes the argument types match (Level, Class) exactly, as
			// invokeExact requires.
			return (boolean) NONE_OF.invokeExact(ml, (Class) searched);
		} catch (Throwable t) {
			return false;
		}
	}

	/** Whether the layer says the level holds none of the tracked class at the given index. */
	static boolean none(Object level, int index) {
		if (NONE == null || index < 0 || !(level instanceof Level ml)) return false;
		try {
			return (boolean) NONE.invokeExact(ml, index);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * The scan wrap: on a level the layer proves empty of the searched class, the search is marked
	 * so its inner walk can be skipped through {@link #skipWalk}.
	 */
	public static List scan(boolean on, int key, Object level, Class<?> searched, Object box, Operation<List> original) {
		// on is the caller's per-mod rule.
		if (on && noneOf(level, searched)) {
			announce(key);
			// In shadow mode no mark is placed, so the inner walk runs and the full result is
			// compared.
			if (SHADOW) return shadow(original.call(level, searched, box), level, searched);
			// Index -1 makes skipWalk re-ask the class question instead of a tracked bit.
			mark(level, searched, -1);
			try {
				return original.call(level, searched, box);
			} finally {
				unmark();
			}
		}
		return original.call(level, searched, box);
	}

	/** The Alex's Caves scan wrap: a Mob search, gated on {@code none(ShakesScreen)}. */
	public static List scanShakesScreen(Object level, Class<?> searched, Object box, Object predicate, Operation<List> original) {
		// The question asked is about ShakesScreen, not Mob. When the layer has no tracked index,
		// SHAKES_SCREEN is -1, none answers false and the gate stays off.
		if (alexscaves && searched == Mob.class && none(level, SHAKES_SCREEN)) {
			announce(KEY_ALEXSCAVES);
			if (SHADOW) return shadow(original.call(level, searched, box, predicate), level, searched);
			mark(level, Mob.class, SHAKES_SCREEN);
			try {
				return original.call(level, searched, box, predicate);
			} finally {
				unmark();
			}
		}
		return original.call(level, searched, box, predicate);
	}

	private static volatile int announced;

	/** One-shot log per gate key. */
	private static void announce(int key) {
		// One volatile read on the common path. The lock is taken only until a key's bit is set,
		// and the log line is written outside it.
		int bits = announced;
		if ((bits & (1 << key)) != 0) return;
		synchronized (ShakeGate.class) {
			if ((announced & (1 << key)) != 0) return;
			announced |= 1 << key;
		}
		LOGGER.info("Bons and Furious: {}: the camera-shake search walks no entity sections while the client level holds no shake entity{}",
				KEYS[key], SHADOW ? " (SHADOW MODE: the search runs in full and is compared)" : "");
	}

	// The marked search, consumed by the first matching inner walk on the same thread.
	private static Thread markedThread;
	private static Object markedLevel;
	private static Class<?> markedBase;
	private static int markedIndex;

	/** Marks a gated search; {@code index} names the tracked-class bit, -1 the class question. */
	private static void mark(Object level, Class<?> base, int index) {
		markedLevel = level;
		markedBase = base;
		markedIndex = index;
		markedThread = Thread.currentThread();
		marked++;
	}

	/**
	 * markedIndex is left as is; with markedThread null no walk can match it.
	 */
	private static void unmark() {
		markedThread = null;
		markedLevel = null;
		markedBase = null;
	}

	private static List shadow(List found, Object level, Class<?> searched) {
		SHADOW_CHECKS.incrementAndGet();
		for (Object e : found) {
			if (e instanceof PartEntity) continue; // Entity parts are not counted by the layer.
			// At most one mismatch is counted per search, for its first entity that is not a part.
			long n = SHADOW_MISMATCHES.incrementAndGet();
			// Only the first 20 mismatches are logged.
			if (n <= 20) LOGGER.warn("Bons and Furious: camera-shake presence gate SHADOW MISMATCH {}: the layer says {} holds no {}, the search found {}", SHADOW_MISMATCHES.get(), level, searched.getName(), e);
			break;
		}
		return found;
	}

	/**
	 * True skips the walk: this thread's marked search ran on the same level and base class, and
	 * the layer still answers none. The mark is consumed on a match either way.
	 */
	public static boolean skipWalk(Object level, EntityTypeTest<?, ?> test) {
		// Cheapest test first: a walk on a thread with no mark returns here.
		if (markedThread != Thread.currentThread() || !walkSkip) return false;
		if (markedLevel != level || test.getBaseClass() != markedBase) return false;
		int index = markedIndex;
		Class<?> base = markedBase;
		// The mark is consumed before the re-check, so only the first matching walk is decided.
		unmark();
		// The layer is asked again because entities may have arrived between the search's mark and
		// its walk.
		if (index < 0 ? noneOf(level, base) : none(level, index)) {
			walksSkipped++;
			return true;
		}
		return false;
	}
}
