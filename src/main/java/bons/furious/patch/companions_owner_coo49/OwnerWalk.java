/*
 * Follows owner links between entities without allocating sets for short chains. player walks from
 * an entity through projectile and ownable owners until it reaches a Player, and ends with null at
 * a repeated UUID or an entity with no owner link. linked treats two entities as linked when they
 * are the same, teammates, or when the owner UUIDs gathered from the first meet those reached from
 * the second. Both paths keep up to eight UUIDs in plain slots and move them into UuidSet once
 * more are needed.
 */
package bons.furious.patch.companions_owner_coo49;

import dev.xylonity.companions.common.entity.CompanionSummonEntity;
import dev.xylonity.companions.common.util.Util;
import dev.xylonity.companions.mixin.LevelAccessor;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class OwnerWalk {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.companionsOwnerWalk", "true"));

	private static volatile boolean announced;

	private OwnerWalk() {
	}

	/**
	 * Two nulls count as equal, so null UUIDs are compared like any other value.
	 */
	private static boolean same(UUID id, UUID seen) {
		return id == null ? seen == null : id.equals(seen);
	}

	/**
	 * Open-addressing UUID set with linear probing; null is tracked apart from the table.
	 */
	static final class UuidSet {
		/**
		 * Length stays a power of two (64, then doubled), so masking with length minus one picks a
		 * slot.
		 */
		private UUID[] table = new UUID[64];
		private int size;
		private boolean hasNull;

		boolean add(UUID id) {
			if (id == null) {
				if (hasNull)
					return false;
				hasNull = true;
				return true;
			}
			UUID[] t = table;
			int mask = t.length - 1;
			int i = spread(id.hashCode()) & mask;
			UUID u;
			while ((u = t[i]) != null) {
				if (id.equals(u))
					return false;
				i = (i + 1) & mask;
			}
			t[i] = id;
			// Grows once the table is more than half full: the 33rd entry in a 64-slot table moves
			// everything to 128 slots, which keeps empty slots for the probe loops to stop at.
			if (++size * 2 > t.length)
				grow();
			return true;
		}

		boolean contains(UUID id) {
			if (id == null)
				return hasNull;
			UUID[] t = table;
			int mask = t.length - 1;
			int i = spread(id.hashCode()) & mask;
			while (t[i] != null) {
				if (id.equals(t[i]))
					return true;
				i = (i + 1) & mask;
			}
			return false;
		}

		private void grow() {
			UUID[] old = table;
			UUID[] t = new UUID[old.length * 2];
			int mask = t.length - 1;
			for (UUID u : old) {
				if (u != null) {
					int i = spread(u.hashCode()) & mask;
					while (t[i] != null)
						i = (i + 1) & mask;
					t[i] = u;
				}
			}
			table = t;
		}

		private static int spread(int h) {
			return h ^ (h >>> 16);
		}
	}

	public static Player player(Entity entity) {
		UUID s0 = null, s1 = null, s2 = null, s3 = null, s4 = null, s5 = null, s6 = null, s7 = null;
		UuidSet more = null;
		int n = 0;
		Player found = null;

		for (Entity e = entity; e != null; ) {
			UUID id = e.getUUID();

			if (more != null) {
				if (!more.add(id))
					break;
			} else {
				// A UUID already seen means the chain loops, so the walk ends with no player.
				if ((n > 0 && same(id, s0)) || (n > 1 && same(id, s1)) || (n > 2 && same(id, s2))
						|| (n > 3 && same(id, s3)) || (n > 4 && same(id, s4)) || (n > 5 && same(id, s5))
						|| (n > 6 && same(id, s6)) || (n > 7 && same(id, s7)))
					break;
				// The ninth distinct UUID takes the default branch, which moves all nine into a
				// set; later steps use only the set.
				switch (n++) {
					case 0 -> s0 = id;
					case 1 -> s1 = id;
					case 2 -> s2 = id;
					case 3 -> s3 = id;
					case 4 -> s4 = id;
					case 5 -> s5 = id;
					case 6 -> s6 = id;
					case 7 -> s7 = id;
					default -> {
						more = new UuidSet();
						more.add(s0);
						more.add(s1);
						more.add(s2);
						more.add(s3);
						more.add(s4);
						more.add(s5);
						more.add(s6);
						more.add(s7);
						more.add(id);
					}
				}
			}

			// Example: an arrow whose owner is a tamed wolf owned by a player goes arrow, wolf,
			// player, and that player is returned.
			if (e instanceof Player p) {
				found = p;
				break;
			}
			if (e instanceof Projectile projectile) {
				e = projectile.getOwner();
				continue;
			}
			if (!(e instanceof OwnableEntity ownable))
				break;
			e = ownable.getOwner();
		}

		if (!announced)
			announce();
		return found;
	}

	public static boolean linked(Entity a, Entity b) {
		if (a == null || b == null)
			return false;
		if (a == b)
			return true;
		if (Util.areTeammates(a, b))
			return true;

		// a's walk records owner UUIDs, secondSide clears the visited UUIDs but keeps the owners,
		// and b's walk then looks for one of those owners.
		Walk walk = new Walk();
		walk.collect(a);
		walk.secondSide();
		walk.collect(b);
		return walk.common;
	}

	private static final class Walk {
		private final UUID[] visited = new UUID[8];
		private final UUID[] owners = new UUID[8];
		private int visitedCount;
		private int ownerCount;
		private UuidSet moreVisited;
		private UuidSet moreOwners;
		private boolean second;
		private boolean common;

		void collect(Entity e) {
			if (e == null)
				return;

			if (!visit(e.getUUID()))
				return;

			// The entity's own UUID counts as an owner. Example: a is a wolf owned by P and b is
			// P; a's side records wolf and P, and b's own UUID P then matches.
			owner(e.getUUID());

			if (e instanceof TamableAnimal tamable) {
				UUID ownerId = tamable.getOwnerUUID();
				if (ownerId != null)
					owner(ownerId);
				if (e instanceof CompanionSummonEntity summon) {
					UUID secondId = summon.getSecondOwnerUUID();
					if (secondId != null)
						owner(secondId);
				}
				collect(tamable.getOwner());
			}

			if (e instanceof Projectile projectile)
				collect(projectile.getOwner());

			if (e instanceof OwnableEntity ownable) {
				UUID ownerId = ownable.getOwnerUUID();
				if (ownerId != null) {
					owner(ownerId);
					// A player with that UUID is tried first, then the level's entity map through
					// the accessor; a null stops this branch.
					Entity next = e.level().getPlayerByUUID(ownerId);
					if (next == null && e.level() instanceof LevelAccessor level)
						next = (Entity) level.companions$getEntities().get(ownerId);
					collect(next);
				}
			}
		}

		/** From here on, anything matching the first side is a meet. */
		void secondSide() {
			this.second = true;
			// Clearing visited keeps b's walk from stopping at entities that a's walk already
			// passed through.
			this.visitedCount = 0;
			this.moreVisited = null;
		}

		private boolean visit(UUID id) {
			if (moreVisited != null)
				return moreVisited.add(id);
			for (int i = 0; i < visitedCount; i++)
				if (same(id, visited[i]))
					return false;
			if (visitedCount < visited.length) {
				visited[visitedCount++] = id;
				return true;
			}
			moreVisited = new UuidSet();
			for (UUID u : visited)
				moreVisited.add(u);
			moreVisited.add(id);
			return true;
		}

		private void owner(UUID id) {
			// The second side only checks and never adds; once common is set it stays set.
			if (second) {
				if (!common && isFirstSideOwner(id))
					common = true;
				return;
			}
			if (isFirstSideOwner(id))
				return;
			if (moreOwners != null)
				moreOwners.add(id);
			else if (ownerCount < owners.length)
				owners[ownerCount++] = id;
			else {
				moreOwners = new UuidSet();
				for (UUID u : owners)
					moreOwners.add(u);
				moreOwners.add(id);
			}
		}

		private boolean isFirstSideOwner(UUID id) {
			if (moreOwners != null)
				return moreOwners.contains(id);
			for (int i = 0; i < ownerCount; i++)
				if (same(id, owners[i]))
					return true;
			return false;
		}
	}

	/**
	 * Rechecks the flag under the lock, so the note is logged once even when several threads pass
	 * the unsynchronized check together.
	 */
	private static synchronized void announce() {
		if (announced)
			return;
		announced = true;
		LOGGER.info("Bons and Furious: companions_owner_walk: Companions walks owner chains without building new sets");
	}
}
