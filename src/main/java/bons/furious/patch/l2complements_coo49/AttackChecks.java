package bons.furious.patch.l2complements_coo49;

import dev.xkmc.l2complements.content.feature.EntityFeature;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.VolatileCallSite;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets attack immunity checks test the damage type before the equipment when every rejection
 * feature holds only enchantment predicates.
 */
public final class AttackChecks {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.l2complementsAttackChecksCheapFirst", "true"));

	public static long skipped;
	private static volatile boolean announced;

	private static final Class<?> ENCHANT = load(
		"dev.xkmc.l2complements.content.feature.EnchantmentFeaturePredicate");
	private static final Class<?> SLOT_ENCHANT = load(
		"dev.xkmc.l2complements.content.feature.SlotEnchantmentFeaturePredicate");

	private static final MethodHandle RECHECK;

	private static final VolatileCallSite PURE_SITE;
	private static final MethodHandle PURE;

	private static final Object LOCK = new Object();
	private static int version;

	static {
		try {
			RECHECK = MethodHandles.lookup().findStatic(AttackChecks.class, "recheck",
				MethodType.methodType(boolean.class));
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
		PURE_SITE = new VolatileCallSite(RECHECK);
		PURE = PURE_SITE.dynamicInvoker();
	}

	private AttackChecks() {}

	private static Class<?> load(String name) {
		try {
			// initialize is false, so the class is loaded without running its static initializers.
			// Any failure yields null.
			return Class.forName(name, false, AttackChecks.class.getClassLoader());
		} catch (Throwable t) {
			return null;
		}
	}

	/**
	 * Whether the cheap order may be used. The call site holds the last computed answer as a
	 * constant until changed() resets it.
	 */
	public static boolean fast() {
		try {
			// The call site runs before enabled is read, so the first call computes and pins the
			// answer even while the patch is off.
			return (boolean) PURE.invokeExact() && enabled;
		} catch (Throwable t) {
			throw new IllegalStateException(t);
		}
	}

	/** Makes the next fast() compute its answer again. */
	public static void changed() {
		synchronized (LOCK) {
			version++;
			// Bumping version lets a recheck that is running at the same time see the change, so
			// it does not pin its answer.
			PURE_SITE.setTarget(RECHECK);
		}
	}

	private static boolean recheck() {
		int v;
		synchronized (LOCK) {
			v = version;
		}
		// A non-enchantment predicate in any of the six features, or a feature that is not a
		// FeatureList, makes the answer false.
		boolean p = pure(EntityFeature.OWNER_PROTECTION)
				&& pure(EntityFeature.ENVIRONMENTAL_REJECT)
				&& pure(EntityFeature.MAGIC_REJECT)
				&& pure(EntityFeature.PROJECTILE_REJECT)
				&& pure(EntityFeature.FIRE_REJECT)
				&& pure(EntityFeature.EXPLOSION_REJECT);
		synchronized (LOCK) {
			// A change during the computation leaves the site pointing at recheck.
			if (version == v) {
				// Pins the answer as a constant handle. fast() no longer runs recheck until
				// changed() restores it.
				PURE_SITE.setTarget(MethodHandles.constant(boolean.class, p));
			}
		}
		return p;
	}

	/** Whether the feature's predicates are all enchantment predicates. */
	public static boolean pure(Object feature) {
		return feature instanceof FeatureList f && pure(f.bons$l2complements_coo49Predicates());
	}

	private static boolean pure(ArrayList<?> list) {
		// If either predicate class failed to load, no feature is pure, so the cheap order is
		// never used.
		if (ENCHANT == null || SLOT_ENCHANT == null || list == null) {
			return false;
		}
		int n = list.size();
		for (int i = 0; i < n; i++) {
			Object p = list.get(i);
			if (p == null) {
				return false;
			}
			Class<?> c = p.getClass();
			// This is an exact class comparison, so subclasses of the two predicate classes count
			// as not pure.
			if (c != ENCHANT && c != SLOT_ENCHANT) {
				return false;
			}
		}
		return true;
	}

	/** Counts a skipped check, announces the patch once and returns false. */
	public static boolean skip() {
		skipped++;
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: l2complements_attack_checks_cheap_first applies (attack immunity "
				+ "checks test the damage type before the equipment)");
		}
		return false;
	}

	public interface FeatureList {
		ArrayList<?> bons$l2complements_coo49Predicates();
	}
}
