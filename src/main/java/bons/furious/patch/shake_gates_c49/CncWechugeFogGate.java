/*
 * Wraps a level's entity search by class so that, when the searched class is named WechugeEntity
 * and the count layer reports none of it in the level, the search is marked empty through the walk
 * helper before the original runs, and the mark is cleared afterwards. The static block looks up
 * four method handles by name. If any lookup fails, all four are reset to null, and every wrapper
 * then answers false, -1 or does nothing, so scan runs the original search unchanged. In shadow
 * mode no mark is set; the full result is checked for non-part entities instead.
 */
package bons.furious.patch.shake_gates_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * cnc_wechuge_fog_scan_presence_gate: while the level holds no WechugeEntity,
 * a search for that class is marked so that it walks no entity sections.
 *
 * In shadow mode the search runs in full and any non-part entity it finds is
 * counted as a mismatch.
 */
public final class CncWechugeFogGate {

	public static final String KEY = "cnc_wechuge_fog_scan_presence_gate";
	public static final String WECHUGE_ENTITY = "net.imasillylittleguy.cnc.entity.WechugeEntity";

	/**
	 * On unless the property is "false" in any case. It is volatile, so a change made on another
	 * thread is seen by the next scan.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System
		.getProperty("bons_and_furious.cncWechugeFogScanPresenceGate", "true"));

	/**
	 * Read once at class load; Boolean.getBoolean is true only for the property value "true", so
	 * shadow mode is off by default.
	 */
	public static final boolean SHADOW =
		Boolean.getBoolean("bons_and_furious.shakeGates49.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	/**
	 * Counts the searches that actually ran with a mark set, not the ones that only matched the
	 * class.
	 */
	public static long marked;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	private static final MethodHandle TRACKED_INDEX;
	private static final MethodHandle NONE;
	private static final MethodHandle MARK_EMPTY;
	private static final MethodHandle UNMARK;

	/** The last searched class that matched the WechugeEntity name. */
	private static volatile Class<?> seen;
	private static volatile boolean announced;

	static {
		MethodHandle ti = null;
		MethodHandle none = null;
		MethodHandle me = null;
		MethodHandle um = null;
		MethodHandles.Lookup l = MethodHandles.lookup();
		ClassLoader loader = CncWechugeFogGate.class.getClassLoader();
		try {
			Class<?> c = Class.forName(
				"bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false, loader);
			ti = l.findStatic(c, "trackedIndex",
				MethodType.methodType(int.class, String.class));
			none = l.findStatic(c, "none",
				MethodType.methodType(boolean.class, Level.class, int.class));
			Class<?> w = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks", false, loader);
			me = l.findStatic(w, "markEmpty",
				MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
			um = l.findStatic(w, "unmark", MethodType.methodType(void.class));
		} catch (Throwable t) {
			// All four are reset, so a lookup that fails partway leaves no handle half-usable.
			ti = null;
			none = null;
			me = null;
			um = null;
			LOGGER.warn("Bons and Furious: cannot reach vanilla_entity_class_count_layer / vanilla_entity_walk_skip ({}); {} runs every search in full",
				t.toString(), KEY);
		}
		TRACKED_INDEX = ti;
		NONE = none;
		MARK_EMPTY = me;
		UNMARK = um;
	}

	private CncWechugeFogGate() {
	}

	// Resolved on first use.
	private static final class Index {
		/**
		 * Holder idiom: computed on the first read of Index.WECHUGE, after the outer static block
		 * has set TRACKED_INDEX. It is -1 when the layer is unreachable or the call throws.
		 */
		static final int WECHUGE = trackedIndex(WECHUGE_ENTITY);
	}

	private static int trackedIndex(String name) {
		try {
			return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(name);
		} catch (Throwable t) {
			return -1;
		}
	}

	private static boolean none(Object level, int index) {
		// Any missing piece answers false, meaning "not known to be empty", which keeps the gate
		// open and the search in full.
		if (NONE == null || index < 0 || !(level instanceof Level l)) {
			return false;
		}
		try {
			return (boolean) NONE.invokeExact(l, index);
		} catch (Throwable t) {
			return false;
		}
	}

	private static boolean markEmpty(Object level, Class<?> searched, int index) {
		// A mark is only attempted when unmark is also available, so scan can always clear it.
		if (MARK_EMPTY == null || UNMARK == null) {
			return false;
		}
		try {
			return (boolean) MARK_EMPTY.invokeExact(KEY, level, searched, index);
		} catch (Throwable t) {
			return false;
		}
	}

	private static void unmark() {
		try {
			if (UNMARK != null) {
				UNMARK.invokeExact();
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Matches the class by name, so the mod need not be present; the last
	 * match is cached.
	 */
	private static boolean names(Class<?> searched) {
		if (searched == null) {
			return false;
		}
		if (seen == searched) {
			return true;
		}
		if (!searched.getName().equals(WECHUGE_ENTITY)) {
			return false;
		}
		seen = searched;
		return true;
	}

	/**
	 * Wraps the entity search; the mark is removed again once the search
	 * returns or throws.
	 */
	public static List scan(
		Object level,
		Class<?> searched,
		Object box,
		Object predicate,
		Operation<List> original
	) {
		// Reading the holder here triggers the one-time index lookup even when the gate is off.
		int index = Index.WECHUGE;
		if (enabled && names(searched) && none(level, index)) {
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: {}: the search walks no entity sections while the client level holds no WechugeEntity{}",
					KEY, SHADOW ? " (SHADOW MODE: the search runs in full and is compared)" : "");
			}
			if (SHADOW) {
				List found = original.call(level, searched, box, predicate);
				SHADOW_CHECKS.incrementAndGet();
				// Part entities are not counted; the first other entity is a mismatch.
				for (Object e : found) {
					if (e instanceof PartEntity) {
						continue;
					}
					// Only the first 20 mismatches are logged, but the counter keeps rising.
					if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
						LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no {}, the search found {}",
							KEY, SHADOW_MISMATCHES.get(), level, WECHUGE_ENTITY, e);
					}
					break;
				}
				return found;
			}
			// When the helper refuses or throws, the search runs unmarked and no unmark is owed.
			if (!markEmpty(level, searched, index)) {
				return original.call(level, searched, box, predicate);
			}
			marked++;
			// The finally block clears the mark even when the original search throws, so the mark
			// cannot carry into a later search.
			try {
				return original.call(level, searched, box, predicate);
			} finally {
				unmark();
			}
		}
		return original.call(level, searched, box, predicate);
	}
}
