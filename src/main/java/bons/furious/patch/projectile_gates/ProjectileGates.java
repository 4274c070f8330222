/*
 * Decides whether Immersive Aircraft's vehicle search after a projectile hit test can be skipped,
 * by asking an entity-class count layer whether the level holds no entity of the vehicle class.
 * The static initializer reaches that layer through method handles and resolves one tracked index
 * per class name; BoneHitboxPickGate reuses none(), HOLDER_INDEX, flag() and the logger.
 * skipVehicleTrace only consults the layer after cheap bounds and profiler checks pass. In shadow
 * mode it runs the real search, logs any disagreement and still returns false.
 */
package bons.furious.patch.projectile_gates;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gates over entity searches that ask vanilla_entity_class_count_layer whether the
 * entities they look for are present in the level.
 *
 * skipVehicleTrace skips Immersive Aircraft's vehicle search after a projectile hit test
 * while the level holds no VehicleEntity. The layer is reached reflectively; when it is
 * missing or does not track a class, the gates concerned stay off.
 */
public final class ProjectileGates {
	private ProjectileGates() {}
	/**
	 * Defaults to on; only the exact word "false", in any case, turns a gate off, so "FALSE"
	 * disables it while "no" or "0" leave it on.
	 */
	static boolean flag(String name) { return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true")); }

	public static volatile boolean vehicleTrace = flag("immersiveaircraftVehicleTraceGate");
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.immersiveaircraftVehicleTraceGate.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	/**
	 * Counts the calls that returned true.
	 */
	public static long skipped;

	static final String VEHICLE = "immersive_aircraft.entity.VehicleEntity";
	static final String HOLDER = "dev.xylonity.knightlib.api.entity.hitbox.BoneHitboxHolder";
	static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static final MethodHandle NONE;
	static final int VEHICLE_INDEX;
	static final int HOLDER_INDEX;
	static {
		MethodHandle none = null;
		// -1 marks a class the layer does not track, which makes none() return false for it and
		// keeps that gate off.
		int vehicle = -1, holder = -1;
		try {
			Class<?> counts = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false, ProjectileGates.class.getClassLoader());
			MethodHandles.Lookup l = MethodHandles.lookup();
			none = l.findStatic(counts, "none", MethodType.methodType(boolean.class, Level.class, int.class));
			MethodHandle tracked = l.findStatic(counts, "trackedIndex", MethodType.methodType(int.class, String.class));
			vehicle = (int) tracked.invokeExact(VEHICLE);
			holder = (int) tracked.invokeExact(HOLDER);
		} catch (Throwable t) {
			// Any failure, including one after none was found, clears the handle so both gates
			// stay off even if an index was already resolved.
			none = null;
			LOGGER.warn("Bons and Furious: immersiveaircraft_vehicle_trace_gate and knightlib_bone_hitbox_gate cannot reach vanilla_entity_class_count_layer ({}); Immersive Aircraft's and KnightLib's searches run unchanged", t.toString());
		}
		NONE = none;
		VEHICLE_INDEX = vehicle;
		HOLDER_INDEX = holder;
		if (NONE != null && (vehicle < 0 || holder < 0)) LOGGER.warn("Bons and Furious: vanilla_entity_class_count_layer does not track {}{}{}; the gate(s) concerned stay off",
			vehicle < 0 ? VEHICLE : "", vehicle < 0 && holder < 0 ? " and " : "", holder < 0 ? HOLDER : "");
	}

	static boolean none(Level level, int index) {
		if (NONE == null || index < 0) return false;
		// A throwing lookup is read as "entities may be present", so the search runs.
		try { return (boolean) NONE.invokeExact(level, index); }
		catch (Throwable t) { return false; }
	}

	// boxes reaching beyond these coordinates or wider than this are left to the search
	private static final double COORD_LIMIT = 3.0e7, WIDTH_LIMIT = 1024;
	// padding around the box for the bounds checks and the shadow search
	private static final double INFLATE = 16;
	public static boolean skipVehicleTrace(Level level, AABB box) {
		if (!vehicleTrace || level == null || box == null) return false;
		// the search runs unchanged while a profiler is active
		if (level.getProfiler() != InactiveProfiler.INSTANCE) return false;
		// Each side is padded by 16 before the checks: a box from x=10 to x=12 becomes -6 to 28,
		// width 34, well under 1024; an unpadded width over 992 fails.
		double x0 = box.minX - INFLATE, y0 = box.minY - INFLATE, z0 = box.minZ - INFLATE,
			x1 = box.maxX + INFLATE, y1 = box.maxY + INFLATE, z1 = box.maxZ + INFLATE;
		if (Math.abs(x0) > COORD_LIMIT || Math.abs(x1) > COORD_LIMIT || Math.abs(y0) > COORD_LIMIT ||
			Math.abs(y1) > COORD_LIMIT || Math.abs(z0) > COORD_LIMIT || Math.abs(z1) > COORD_LIMIT) return false;
		if (x1 - x0 > WIDTH_LIMIT || y1 - y0 > WIDTH_LIMIT || z1 - z0 > WIDTH_LIMIT) return false;
		// The layer is consulted only after the bounds checks pass.
		if (!none(level, VEHICLE_INDEX)) return false;
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: immersiveaircraft_vehicle_trace_gate: Immersive Aircraft's vehicle search after each projectile hit test is skipped while the level holds no vehicle{}",
				SHADOW ? " (SHADOW MODE: the search runs every time and is compared)" : "");
		}
		if (SHADOW) {
			SHADOW_CHECKS.incrementAndGet();
			// The shadow search uses the box inflated by 16 on every side and keeps only
			// vehicle-class entities.
			List<Entity> found = level.getEntities((Entity) null, box.inflate(INFLATE), ProjectileGates::isVehicle);
			// The counter keeps rising past 20, but only the first 20 mismatches are logged.
			if (!found.isEmpty() && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
				LOGGER.warn("Bons and Furious: immersiveaircraft_vehicle_trace_gate SHADOW MISMATCH {}: the layer says {} holds no vehicle, the search found {}",
					SHADOW_MISMATCHES.get(), level, found.get(0));
			}
			return false;
		}
		skipped++;
		return true;
	}

	static boolean isVehicle(Entity e) {
		return VEHICLE_CLASS.get(e.getClass());
	}
	private static final ClassValue<Boolean> VEHICLE_CLASS = new ClassValue<>() {
		@Override protected Boolean computeValue(Class<?> type) {
			// Matches by name along superclasses only, not interfaces, so the vehicle class never
			// has to be loaded.
			for (Class<?> c = type; c != null; c = c.getSuperclass()) if (c.getName().equals(VEHICLE)) return true;
			return false;
		}
	};
	private static volatile boolean announced;
}
