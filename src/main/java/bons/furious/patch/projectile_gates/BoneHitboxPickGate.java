package bons.furious.patch.projectile_gates;

import bons.furious.mixin.projectile_gates.AbstractClientPlayerInfoAccessor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * knightlib_bone_hitbox_gate: KnightLib's per-frame bone-hitbox pick loop can only act
 * on a BoneHitboxHolder entity. While vanilla_entity_class_count_layer says the client
 * level holds none, the loop is handed an empty candidate list instead of every entity.
 */
public final class BoneHitboxPickGate {
	private BoneHitboxPickGate() {}

	public static volatile boolean enabled = ProjectileGates.flag("knightlibBoneHitboxGate");
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.knightlibBoneHitboxGate.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static long skipped;

	/** Returns an empty list when the level holds no bone-hitbox entity and every player
	 * in it has its player info; otherwise the full list. In shadow mode the full list is
	 * always returned and any holder in it is logged as a mismatch. */
	public static Iterable candidates(Level level, Iterable all) {
		// The empty list is handed out only when the layer tracks the holder class and reports
		// none of it, and every player has its player info. Any other case, including a missing
		// layer, keeps the full list.
		if (!enabled || level == null || !ProjectileGates.none(level, ProjectileGates.HOLDER_INDEX)
			|| !playersHaveInfo(level)) return all;
		if (!announced) {
			announced = true;
			ProjectileGates.LOGGER.info("Bons and Furious: knightlib_bone_hitbox_gate: KnightLib's per-frame bone-hitbox pick loop is skipped while the client level holds no bone-hitbox entity{}",
				SHADOW ? " (SHADOW MODE: the loop runs every frame and is compared)" : "");
		}
		if (SHADOW) {
			SHADOW_CHECKS.incrementAndGet();
			// Only the first holder found is logged. The break ends the scan, so a frame with many
			// holders adds one mismatch.
			for (Object e : all) if (isHolder(e)) {
				if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
					ProjectileGates.LOGGER.warn("Bons and Furious: knightlib_bone_hitbox_gate SHADOW MISMATCH {}: the layer says {} holds no bone-hitbox entity, the loop would see {}",
						SHADOW_MISMATCHES.get(), level, e);
				}
				break;
			}
			return all;
		}
		skipped++;
		return Collections.emptyList();
	}

	// true when every player in the level has its player info
	static boolean playersHaveInfo(Level level) {
		List<? extends Player> players = level.players();
		for (int i = 0, n = players.size(); i < n; i++) {
			// A player that is not an AbstractClientPlayerInfoAccessor counts as lacking info,
			// which keeps the full list.
			if (!(players.get(i) instanceof AbstractClientPlayerInfoAccessor p) || p.bons$playerInfo() == null) return false;
		}
		return true;
	}

	/** True for classes that implement KnightLib's BoneHitboxHolder, directly or through a
	 * superclass; cached per class. */
	private static final ClassValue<Boolean> HOLDER_CLASS = new ClassValue<>() {
		@Override protected Boolean computeValue(Class<?> type) {
			// Walks up the superclasses, and implementsHolder follows each one's interfaces and
			// superinterfaces. An entity that gets the holder interface through either route still
			// matches.
			for (Class<?> c = type; c != null; c = c.getSuperclass())
				if (implementsHolder(c)) return true;
			return false;
		}
	};

	private static boolean implementsHolder(Class<?> c) {
		if (c.getName().equals(ProjectileGates.HOLDER)) return true;
		for (Class<?> i : c.getInterfaces()) if (implementsHolder(i)) return true;
		return false;
	}

	/** Whether the entity's class is a BoneHitboxHolder, cached per class. */
	static boolean isHolder(Object e) { return HOLDER_CLASS.get(e.getClass()); }

	private static volatile boolean announced;
}
