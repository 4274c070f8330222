package bons.furious.patch.vanilla_entity;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Skips the block reads of the fire check for moving entities that are not burning. When an entity
 * is not on fire and its remaining fire ticks sit at the canonical {@code -gfit} of its class, the
 * block stream is replaced by an {@link IdleStream}: {@code noneMatch} on it only touches the chunks
 * the box overlaps and answers "no match" without reading block states.
 *
 * <p>The patch steps aside (and the original call runs) when the entity class declares its own fire
 * timer methods, when the level class overrides the reads the skip relies on, when Radium's fire and
 * lava cache is applied, or when the box reaches outside the build height.
 *
 * <p>With {@code -Dbons_and_furious.fireScanIdleSkip.shadow=true} the original call still runs after
 * the skip, matches are counted, and any difference between the assumed and the real fire timers is
 * counted and logged (up to the first 20).
 */
public final class FireIdleScan {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** On by default; {@code -Dbons_and_furious.fireScanIdleSkip=false} turns it off. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.fireScanIdleSkip", "true"));

	/** {@code -Dbons_and_furious.fireScanIdleSkip.shadow=true}: the wrapped call still runs and is compared against reality. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.fireScanIdleSkip.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	public static final AtomicLong SHADOW_TOUCHING = new AtomicLong();

	private static final long NO_KEY = Long.MIN_VALUE;

	/** Set on the first call that actually takes the cut, so the "applies" line is logged once. */
	private static volatile boolean announced;

	private FireIdleScan() {}

	/**
	 * The fire immune ticks assumed for an entity class: 20 for players, 1 for every other entity.
	 * 0 (no skip) for non-entities and for classes where a class below {@link Entity} other than
	 * {@link Player} declares {@code setRemainingFireTicks(int)} or {@code getFireImmuneTicks()}.
	 */
	static final ClassValue<Integer> GFIT = new ClassValue<>() {
		@Override
		protected Integer computeValue(Class<?> type) {
			if (!Entity.class.isAssignableFrom(type)) return 0;
			int gfit = 1;
			// The walk stops at Entity, so Entity itself keeps 1. Player is not searched for its
			// own overrides; only the classes below it are.
			for (Class<?> c = type; c != Entity.class; c = c.getSuperclass()) {
				if (c == Player.class) {
					gfit = 20;
				} else {
					String which = declares(c, "setRemainingFireTicks", int.class)
							? describe(c, "setRemainingFireTicks", "setRemainingFireTicks(int)", int.class)
							: declares(c, "getFireImmuneTicks")
									? describe(c, "getFireImmuneTicks", "getFireImmuneTicks()") : null;
					if (which != null) {
						standDown("entities of class " + type.getName(),
								"the fire timer methods are not only Entity's or Player's: " + which);
						return 0;
					}
				}
			}
			return gfit;
		}
	};

	/** Whether a level class passes {@link #levelReason(Class)}; a rejected class is logged once. */
	static final ClassValue<Boolean> LEVEL_OK = new ClassValue<>() {
		@Override
		protected Boolean computeValue(Class<?> type) {
			String why = levelReason(type);
			if (why != null) {
				standDown("level class " + type.getName(), why);
			}
			return why == null;
		}
	};

	/**
	 * Why the skip cannot be trusted on this level class, or null if it can: no class between it and
	 * {@link Level} may override the block or chunk reads, and {@code getBlockStatesIfLoaded},
	 * {@code getBlockStates} and {@code hasChunksAt} must come from {@link LevelReader} and
	 * {@link BlockGetter} unchanged.
	 */
	static String levelReason(Class<?> type) {
		try {
			// The null check ends the walk if the type does not descend from Level.
			for (Class<?> c = type; c != null && c != Level.class; c = c.getSuperclass()) {
				if (declares(c, "getBlockState", BlockPos.class)) return "it overrides "
						+ describe(c, "getBlockState", "getBlockState(BlockPos)", BlockPos.class);
				if (declares(c, "getChunk", int.class, int.class)) return "it overrides "
						+ describe(c, "getChunk", "getChunk(int, int)", int.class, int.class);
				if (declares(c, "getChunkAt", BlockPos.class)) return "it overrides "
						+ describe(c, "getChunkAt", "getChunkAt(BlockPos)", BlockPos.class);
			}
			// getMethod also finds interface default methods. The declaring class is the interface
			// only when no class in the hierarchy overrides it.
			Class<?> from = type.getMethod("getBlockStatesIfLoaded", AABB.class).getDeclaringClass();
			if (from != LevelReader.class) return "getBlockStatesIfLoaded(AABB) comes from " + from.getName();
			from = type.getMethod("getBlockStates", AABB.class).getDeclaringClass();
			if (from != BlockGetter.class) return "getBlockStates(AABB) comes from " + from.getName();
			from = type.getMethod("hasChunksAt", int.class, int.class, int.class, int.class, int.class, int.class)
					.getDeclaringClass();
			if (from != LevelReader.class) return "hasChunksAt(int x6) comes from " + from.getName();
			return null;
		} catch (Throwable t) {
			return "its methods could not be inspected (" + t + ")";
		}
	}

	/**
	 * Whether the class itself declares a non-bridge method of that name (with those parameters, or
	 * beside a bridge of them with the same arity); a failed inspection counts as declared.
	 */
	static boolean declares(Class<?> c, String name, Class<?>... params) {
		try {
			// getDeclaredMethod matches the exact parameter types. A bridge alone does not count
			// until a real method of the same name and arity is found.
			if (!c.getDeclaredMethod(name, params).isBridge()) return true;
			//only a bridge matched the exact signature: look for the real method of that name and arity beside it
			for (Method m : c.getDeclaredMethods()) {
				if (!m.isBridge() && m.getName().equals(name) && m.getParameterCount() == params.length) return true;
			}
			return false;
		} catch (NoSuchMethodException e) {
			return false;
		} catch (Throwable t) {
			// Any other reflection failure counts as declared, so the patch stands down rather
			// than guess.
			return true;
		}
	}

	/** {@code label} plus the mixin that merged into the method, if any. */
	static String describe(Class<?> c, String name, String label, Class<?>... params) {
		String s = c.getName() + "." + label + " [" + name + "]";
		try {
			org.spongepowered.asm.mixin.transformer.meta.MixinMerged merged = c.getDeclaredMethod(name, params)
					.getAnnotation(org.spongepowered.asm.mixin.transformer.meta.MixinMerged.class);
			if (merged != null) s += ", merged by the mixin " + merged.mixin();
		} catch (Throwable ignored) {}
		return s;
	}

	private static final java.util.concurrent.atomic.AtomicInteger STAND_DOWN_LINES =
			new java.util.concurrent.atomic.AtomicInteger();

	/** Logged for the first 16 stand-downs only, so many rejected classes cannot flood the log. */
	static void standDown(String what, String why) {
		int n = STAND_DOWN_LINES.incrementAndGet();
		if (n <= 16) {
			LOGGER.info("Bons and Furious: vanilla_fire_scan_idle_skip steps aside for {}: {}{}", what, why,
					n == 16 ? " (further classes are not logged)" : "");
		}
	}

	/** Whether the Radium stand-down line has been logged already. */
	private static volatile boolean radiumAnnounced;

	private static boolean radiumStepsAside() {
		if (!BlockScans.radiumCacheApplied()) return false;
		if (!radiumAnnounced) {
			radiumAnnounced = true;
			LOGGER.info("Bons and Furious: vanilla_fire_scan_idle_skip steps aside: Radium applies its experimental"
					+ " fire and lava cache to the same call");
		}
		return true;
	}

	/**
	 * Handle to the real {@code Entity.getFireImmuneTicks()} for the shadow check; null if the lookup
	 * failed, which is logged at debug level.
	 */
	private static final MethodHandle GET_FIRE_IMMUNE_TICKS;
	static {
		java.lang.invoke.MethodHandle h = null;
		try {
			// privateLookupIn reaches the method even if it is not public. asType makes the handle
			// take an Entity, so invokeExact can be called with an Entity-typed argument.
			h = java.lang.invoke.MethodHandles.privateLookupIn(Entity.class, java.lang.invoke.MethodHandles.lookup())
					.findVirtual(Entity.class, "getFireImmuneTicks", java.lang.invoke.MethodType.methodType(int.class))
					.asType(java.lang.invoke.MethodType.methodType(int.class, Entity.class));
		} catch (Throwable t) {
			LOGGER.debug("Bons and Furious: vanilla_fire_scan_idle_skip shadow check unavailable ({})", t.toString());
		}
		GET_FIRE_IMMUNE_TICKS = h;
	}

	public static Stream<BlockState> scan(Entity entity, boolean wasOnFire, int rft,
			Level level, AABB box, Operation<Stream<BlockState>> original) {
		// The cheap field tests run first, so the per-class lookups happen only for candidates.
		if (enabled && !wasOnFire && rft < 0) {
			int gfit = GFIT.get(entity.getClass());
			// The skip needs rft to be exactly the negative of the class's assumed value. 0 from
			// GFIT means this class never skips.
			if (gfit != 0 && rft == -gfit && LEVEL_OK.get(level.getClass()) && !radiumStepsAside()) {
				// The max corners are floored too and used inclusively. For minX -0.3 and maxX
				// 0.6, the columns are -1 through 0.
				int x0 = Mth.floor(box.minX);
				int y0 = Mth.floor(box.minY);
				int z0 = Mth.floor(box.minZ);
				int x1 = Mth.floor(box.maxX);
				int y1 = Mth.floor(box.maxY);
				int z1 = Mth.floor(box.maxZ);
				// A box below the minimum or at or above the maximum build height falls back to
				// the real scan.
				if (y0 < level.getMinBuildHeight() || y1 >= level.getMaxBuildHeight()) return original.call(level, box);
				if (!announced) announce();
				IdleStream drain = new IdleStream(entity, gfit, level, box, original, x0, y0, z0, x1, y1, z1);
				@SuppressWarnings("unchecked")
				Stream<BlockState> cut = (Stream<BlockState>) (Stream<?>) drain;
				return cut;
			}
		}
		return original.call(level, box);
	}

	private static void announce() {
		announced = true;
		LOGGER.info("Bons and Furious: vanilla_fire_scan_idle_skip applies (the fire check of moving entities that are not burning skips its block reads){}",
				SHADOW ? " - shadow verification on" : "");
	}

	/**
	 * Stands in for the block stream of an idle entity's fire check. Only {@code noneMatch} is
	 * answered without reading blocks; every other question is passed to the original call.
	 */
	public static final class IdleStream extends DeferredStream<BlockState> {
		private final Entity entity;
		private final int gfit;
		private final Level level;
		private final AABB box;
		private final Operation<Stream<BlockState>> original;
		private final int x0, y0, z0, x1, y1, z1;
		/** True only while {@code noneMatch} runs. */
		private boolean none;

		public IdleStream(Entity entity, int gfit, Level level, AABB box,
				Operation<Stream<BlockState>> original,
				int x0, int y0, int z0, int x1, int y1, int z1) {
			this.entity = entity;
			this.gfit = gfit;
			this.level = level;
			this.box = box;
			this.original = original;
			this.x0 = x0;
			this.y0 = y0;
			this.z0 = z0;
			this.x1 = x1;
			this.y1 = y1;
			this.z1 = z1;
		}

		@Override
		protected Stream<BlockState> build() {
			return original.call(level, box);
		}

		@Override
		public boolean noneMatch(Predicate<? super BlockState> predicate) {
			// anyLoop answers from chunks only while this is set. finally clears it even when the
			// predicate throws.
			none = true;
			try {
				return super.noneMatch(predicate);
			} finally {
				none = false;
			}
		}

		@Override
		protected boolean anyLoop(Predicate<? super BlockState> predicate) {
			// For anyMatch, the real blocks are read.
			if (!none) return original.call(level, box).anyMatch(predicate);
			//look up each chunk the box overlaps once, but read no block states
			Level l = level;
			// If any chunk of the box is not loaded, no chunk is touched, and the answer is still
			// "no match".
			if (l.hasChunksAt(x0, y0, z0, x1, y1, z1)) {
				// z >> 4 of an int never reaches Integer.MIN_VALUE, so no real key equals this
				// start value and the first position always triggers a lookup.
				long last = Long.MIN_VALUE;
				for (int z = z0; z <= z1; z++) {
					// An arithmetic shift floors toward minus infinity, so z=-1 and z=-16 both
					// give chunk -1, and z=-17 gives -2.
					int cz = z >> 4;
					for (int y = y0; y <= y1; y++) {
						for (int x = x0; x <= x1; x++) {
							int cx = x >> 4;
							// Chunk x goes in the low 32 bits and chunk z in the high 32. The
							// masks stop a negative cx from sign-extending into the z half: cx=-1,
							// cz=2 packs as 0x00000002_FFFFFFFF.
							long key = (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
							// A lookup happens only when the chunk differs from the previous
							// position. Runs of x inside one chunk share a single getChunk call.
							if (key != last) {
								l.getChunk(cx, cz);
								last = key;
							}
						}
					}
				}
			}
			if (SHADOW) shadow(predicate);
			// The predicate is never called here. The shadow run only counts and never changes
			// this answer.
			return false;
		}

		@Override
		protected boolean allLoop(Predicate<? super BlockState> predicate) {
			return original.call(level, box).allMatch(predicate);
		}

		private void shadow(Predicate<? super BlockState> predicate) {
			SHADOW_CHECKS.incrementAndGet();
			//count how often the skipped scan would have found a match
			if (!original.call(level, box).noneMatch(predicate)) SHADOW_TOUCHING.incrementAndGet();
			String problem = null;
			try {
				// invokeExact needs the (int) cast and an Entity-typed argument to match the
				// handle exactly. A null handle throws here and is logged as a mismatch.
				int real = (int) GET_FIRE_IMMUNE_TICKS.invokeExact(entity);
				if (real != gfit) problem = "getFireImmuneTicks() returned " + real + ", assumed " + gfit;
				else if (entity.getRemainingFireTicks() != -gfit)
					problem = "remainingFireTicks changed to " + entity.getRemainingFireTicks();
			} catch (Throwable t) {
				problem = "getFireImmuneTicks() could not be called: " + t;
			}
			if (problem == null) return;
			long m = SHADOW_MISMATCHES.incrementAndGet();
			if (m <= 20) LOGGER.warn("Bons and Furious: vanilla_fire_scan_idle_skip shadow mismatch #{} for {}: {}",
					m, entity.getClass().getName(), problem);
		}
	}
}
