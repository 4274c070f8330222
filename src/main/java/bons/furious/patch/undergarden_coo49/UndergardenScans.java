package bons.furious.patch.undergarden_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.EventHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Undergarden scan gates. Each gate skips or thins out work of an Undergarden mob when its
 * condition is met.
 *
 * <p>Gates configure from system properties ({@code bons_and_furious.<camelcase-toml-key>}).
 * Default: on.
 */
public final class UndergardenScans {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Gate 1: the scintling's goo trail is laid on the server only. */
	public static volatile boolean gooServerOnly = flag("undergardenScintlingGooServerOnly");

	/** Gate 2: a motionless scintling tries its goo only every N ticks. */
	public static volatile boolean idleGoo = flag("undergardenScintlingIdleGooInterval");

	/** Gate 3: munchers ask the rule before they start eating walls. */
	public static volatile boolean muncherGriefing = flag("undergardenMuncherMobGriefing");

	/** Gate 4: rotspawns skip the repellent search while nobody is near. */
	public static volatile boolean repelRadius = flag("undergardenRotspawnRepelPlayerRadius");

	/** Gate 5: spread the rotspawn repellent searches over the 40-tick cycle. */
	public static volatile boolean repelStagger = flag("undergardenRotspawnRepelStagger");

	private static volatile boolean announcedGoo, announcedIdle, announcedMuncher,
			announcedRadius, announcedStagger;

	private UndergardenScans() {}

	/**
	 * Only the exact string "false", in any case, turns a gate off; an unset or any other value
	 * leaves it on.
	 */
	private static boolean flag(String camelKey) {
		return !"false".equalsIgnoreCase(
				System.getProperty("bons_and_furious." + camelKey, "true"));
	}

	/** The quiet window, in ticks. At 1 every tick is tried, which is just the vanilla call. */
	public static final class IdleGoo {
		public static final int N = PureConfig.intValue(
				"undergarden_scintling_idle_goo_interval", 10, 1, 200);
		private IdleGoo() {}
	}

	/** The sleep radius, in blocks. */
	public static final class RepelRadius {
		public static final int R = PureConfig.intValue(
				"undergarden_rotspawn_repel_player_radius", 48, 1, 256);
		private RepelRadius() {}
	}

	/** Gate 1: on the client the goo trail is refused. */
	public static boolean gooGriefing(Level level, Entity scintling,
			Operation<Boolean> original) {
		// On the client the original check is never called.
		if (gooServerOnly && level.isClientSide()) {
			if (!announcedGoo) announce(1);
			return false;
		}
		return original.call(level, scintling);
	}

	/**
	 * Gate 2: a scintling that has not moved since its last attempt, made less than N ticks
	 * ago, is refused without asking.
	 */
	public static boolean idleGriefing(ScintlingGooState state, Level level, Entity scintling,
			Operation<Boolean> original) {
		// With N at 1 nothing could ever be skipped, so the call goes straight through and the
		// stored attempt is left untouched.
		if (!idleGoo || IdleGoo.N <= 1) {
			return original.call(level, scintling);
		}

		double x = scintling.getX();
		double y = scintling.getY();
		double z = scintling.getZ();
		int tick = scintling.tickCount;

		// Exact double equality: any movement, however small, counts as moved and lets the attempt
		// through.
		if (state.bons$undergardenCoo49GooTried()
				&& x == state.bons$undergardenCoo49GooX()
				&& y == state.bons$undergardenCoo49GooY()
				&& z == state.bons$undergardenCoo49GooZ()) {
			// With N 10, an attempt at tick 100 refuses ticks 101 to 109 and lets tick 110
			// through. A negative difference, where the tick count is below the stored one, is
			// never refused.
			int since = tick - state.bons$undergardenCoo49GooTick();
			if (since >= 0 && since < IdleGoo.N) {
				return false;
			}
		}

		// Remember the attempt, then ask.
		state.bons$undergardenCoo49GooAttempt(x, y, z, tick);
		if (!announcedIdle) announce(2);
		return original.call(level, scintling);
	}

	/**
	 * Gate 3: an aggressive muncher that collides horizontally eats walls only if the mob
	 * griefing rule allows it.
	 */
	public static boolean muncherAggressive(boolean aggressive, Entity muncher) {
		// Otherwise the incoming value is returned unchanged; here the griefing check replaces it,
		// even when it is true.
		if (muncherGriefing && aggressive && muncher.horizontalCollision) {
			if (!announcedMuncher) announce(3);
			return EventHooks.canEntityGrief(muncher.level(), muncher);
		}
		return aggressive;
	}

	/**
	 * Gate 4: the repellent search runs only with a player within the radius of the rotspawn.
	 */
	public static Optional<BlockPos> repelSearch(Entity rotspawn, BlockPos center, int width,
			int height, Predicate<BlockPos> isRepellent, Operation<Optional<BlockPos>> original) {
		// An empty result reads as no repellent found, so the search is skipped.
		if (repelRadius && !playerWithin(rotspawn, RepelRadius.R)) {
			if (!announcedRadius) announce(4);
			return Optional.empty();
		}
		return original.call(center, width, height, isRepellent);
	}

	/** Whether any player of the mob's level is within {@code radius} blocks of it. */
	public static boolean playerWithin(Entity mob, int radius) {
		// The squared distances are compared, so no square root is taken; R 48 gives a limit of
		// 2304. The product is computed in double.
		double limit = (double) radius * radius;
		List<? extends Player> players = mob.level().players();
		int count = players.size();
		// An empty player list gives false.
		for (int i = 0; i < count; i++) {
			if (players.get(i).distanceToSqr(mob) <= limit) return true;
		}
		return false;
	}

	/** Gate 5: {@code tickCount % 40 == 0} becomes {@code (tickCount + id*31) % 40 == 0}, spreading the instances. */
	public static int staggeredTick(int tickCount, Entity rotspawn) {
		if (!repelStagger) return tickCount;
		if (!announcedStagger) announce(5);
		// floorMod keeps the offset in 0 to 39 even when id*31 overflows to a negative number. Id
		// 3 gives 93 mod 40 = 13, so the caller's check hits at tickCount 27, 67, and so on.
		return tickCount + Math.floorMod(rotspawn.getId() * 31, 40);
	}

	/**
	 * The flag is checked again under the lock, so callers that race past the unlocked check still
	 * log each notice once.
	 */
	private static synchronized void announce(int gate) {
		switch (gate) {
			case 1 -> {
				if (announcedGoo) return;
				announcedGoo = true;
				LOGGER.info("Bons and Furious"
						+ ": undergarden_scintling_goo_server_only: scintlings lay their "
						+ "goo trail on the server only");
			}
			case 2 -> {
				if (announcedIdle) return;
				announcedIdle = true;
				LOGGER.info("Bons and Furious"
						+ ": undergarden_scintling_idle_goo_interval: a motionless scintling "
						+ "tries its goo every {} ticks", IdleGoo.N);
			}
			case 3 -> {
				if (announcedMuncher) return;
				announcedMuncher = true;
				LOGGER.info("Bons and Furious"
						+ ": undergarden_muncher_mob_griefing: munchers ask the mob griefing "
						+ "rule before eating walls");
			}
			case 4 -> {
				if (announcedRadius) return;
				announcedRadius = true;
				LOGGER.info("Bons and Furious"
						+ ": undergarden_rotspawn_repel_player_radius: rotspawns search for "
						+ "repellents only with a player within {} blocks", RepelRadius.R);
			}
			// Gate 5 and any other number land here.
			default -> {
				if (announcedStagger) return;
				announcedStagger = true;
				LOGGER.info("Bons and Furious"
						+ ": undergarden_rotspawn_repel_stagger: rotspawn repellent searches "
						+ "are spread over the 40-tick cycle");
			}
		}
	}
}
