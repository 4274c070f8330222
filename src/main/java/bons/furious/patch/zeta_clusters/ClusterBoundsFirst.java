package bons.furious.patch.zeta_clusters;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.violetmoon.zeta.world.generator.multichunk.ClusterBasedGenerator;
import org.violetmoon.zeta.world.generator.multichunk.ClusterShape;

/**
 * Rejects a cluster cell that lies outside the cluster's ellipsoid before the generation context's
 * own block check runs. Only applies to Quark's big stone cluster generation context.
 */
public final class ClusterBoundsFirst {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Enabled unless the property is exactly "false" in any letter case, so a missing or
	 * misspelled value leaves it on.
	 */
	public static volatile boolean enabled = !"false"
			.equalsIgnoreCase(System.getProperty("bons_and_furious.zetaClusterBoundsFirst", "true"));

	/**
	 * Read once when the class loads; Boolean.getBoolean is true only for the text "true", in any
	 * case.
	 */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.zetaClusterBoundsFirst.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** The context class this applies to: Quark's big stone cluster generation context */
	static final String PURE_CONTEXT = "org.violetmoon.quark.content.world.gen.BigStoneClusterGenerator$1";

	/**
	 * ClassValue caches one result per class, so each context class has its name compared only
	 * once.
	 */
	private static final ClassValue<Boolean> PURE = new ClassValue<>() {
		@Override
		protected Boolean computeValue(final Class<?> type) {
			return type.getName().equals(PURE_CONTEXT);
		}
	};

	private static final AtomicBoolean ANNOUNCE = new AtomicBoolean();

	/**
	 * Set once the announcement has been made; only used to skip further announce calls.
	 */
	public static boolean announced;

	private static volatile Class<?> pureClass;

	private ClusterBoundsFirst() {
		// no instances
	}

	public static boolean canPlaceAt(final ClusterBasedGenerator.IGenerationContext context,
			final BlockPos pos, final ClusterShape shape) {
		// The shape test runs first so a cell outside the ellipsoid never reaches the context's
		// own check. Every other case falls through to it.
		if (enabled && pure(context.getClass()) && outside(shape, pos)) {
			if (!announced) {
				announce();
			}
			if (SHADOW) {
				shadow(shape, pos);
			}
			return false;
		}

		return context.canPlaceAt(pos);
	}

	/**
	 * Whether the position lies outside the ellipsoid given by the shape's source and radius.
	 */
	static boolean outside(final ClusterShape shape, final BlockPos pos) {
		final BlockPos src = shape.src();
		final Vec3 radius = shape.radius();
		final double dx = (pos.getX() - src.getX()) / radius.x;
		final double dy = (pos.getY() - src.getY()) / radius.y;
		final double dz = (pos.getZ() - src.getZ()) / radius.z;

		// A point exactly on the surface (sum 1) counts as inside. A zero radius axis gives NaN
		// for an offset of 0, which counts as inside, or infinity otherwise, which counts as
		// outside.
		return dx * dx + dy * dy + dz * dz > 1;
	}

	static boolean pure(final Class<?> type) {
		// the first matching class is cached; once cached, any other class is rejected directly
		final Class<?> p = pureClass;
		if (type == p) {
			return true;
		} else if (p != null) {
			return false;
		}

		final boolean is = PURE.get(type);
		if (is) {
			pureClass = type;
		}

		return is;
	}

	private static void shadow(final ClusterShape shape, final BlockPos pos) {
		SHADOW_CHECKS.incrementAndGet();
		// counts cells rejected as outside that the shape itself reports as inside; only the first 20 are logged
		if (shape.isInside(pos)) {
			final long n = SHADOW_MISMATCHES.incrementAndGet();
			if (n <= 20) {
				LOGGER.warn("Bons and Furious: zeta_cluster_bounds_first shadow mismatch #{}: {} is inside {} although its ellipsoid value is above 1", n, pos.immutable(), shape);
			}
		}
	}

	private static void announce() {
		// compareAndSet lets only one thread log, even when several pass the announced check
		// together.
		if (ANNOUNCE.compareAndSet(false, true)) {
			LOGGER.info("Bons and Furious: zeta_cluster_bounds_first applies (Zeta's clusters test their shape before Quark's block check){}", SHADOW ? " - shadow verification on" : "");
		}

		announced = true;
	}

}
