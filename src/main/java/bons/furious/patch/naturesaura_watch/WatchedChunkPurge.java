package bons.furious.patch.naturesaura_watch;

import com.google.common.collect.SetMultimap;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Removes chunks a player stops watching from Nature's Aura's per-player pending
 * list.
 *
 * <p>{@link #track} receives the pending multimap and registers a lowest-priority
 * listener on {@link ChunkWatchEvent.UnWatch}, which removes the unwatched chunk for
 * that player.
 *
 * <p>The fix is on unless the system property
 * {@code bons_and_furious.naturesauraWatchedChunkPurge} is {@code false};
 * {@link #enabled} may also be changed at runtime.
 */
public final class WatchedChunkPurge {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Whether the listener removes entries; read by the listener. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.naturesauraWatchedChunkPurge", "true"));

	/** Running count of pending positions this fix cleared. */
	public static final AtomicLong REMOVED = new AtomicLong();

	private static volatile SetMultimap<UUID, ChunkPos> pending;

	private static volatile boolean registered;

	private static volatile boolean announced;

	private WatchedChunkPurge() {}

	/**
	 * Remembers the pending multimap and registers the listener the first time it
	 * is called.
	 */
	public static synchronized void track(SetMultimap<UUID, ChunkPos> map) {
		// A later call replaces the map the listener clears, but the listener is only ever
		// registered once.
		pending = map;
		if (registered) return;
		// Set before registering, so a failed registration is not retried.
		registered = true;
		try {
			// LOWEST priority runs after other listeners, and passing true also delivers cancelled
			// events.
			NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, ChunkWatchEvent.UnWatch.class, WatchedChunkPurge::onUnWatch);
		} catch (Throwable t) {
			LOGGER.warn("Bons and Furious: naturesaura_watched_chunk_purge could not register its listener ({}); the pending list stays as stock", t.toString());
		}
	}

	/** Removes the unwatched chunk from the player's pending entries. */
	public static void onUnWatch(ChunkWatchEvent.UnWatch event) {
		// Read once, so the null check and the removal see the same map.
		final var map = pending;
		if (!enabled || map == null) return;
		// remove returns true only when the pair was present, so REMOVED counts actual removals.
		if (map.remove(event.getPlayer().getUUID(), event.getPos())) {
			REMOVED.incrementAndGet();
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: naturesaura_watched_chunk_purge applies (chunks a player stops watching leave Nature's Aura's pending list)");
			}
		}
	}
}
