package bons.furious.patch.chunksending_solo;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switch for Chunk Sending's packet cache: with at most one player online, the chunk
 * packets it sends are not kept as a copy.
 */
public final class ChunkSendingSolo {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * The kill switch. On by default; turning it off means running with
     * {@code -Dbons_and_furious.chunkSendingSoloNoPacketCache=false}.
     *
     * <p>{@link #SHADOW} turns it into a dry run: the cache is always kept, and each request
     * is only counted, with a mismatch wherever the cache would have been skipped. It works
     * only while {@link #enabled} is on.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.chunkSendingSoloNoPacketCache", "true"));

    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.chunkSendingSoloNoPacketCache.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static final AtomicLong SKIPPED = new AtomicLong();
    private static volatile boolean announced;

    private ChunkSendingSolo() {
    }

    /**
     * Whether to skip the packet cache for this request.
     */
    public static boolean skipCache(final ServerLevel level) {
        // Checked before shadow mode, so a switch turned off also stops the shadow counting;
        // SHADOW on its own never changes the result.
        if (!enabled) {
            return false;
        }

        final boolean solo = solo(level);
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            if (solo) {
                SHADOW_MISMATCHES.incrementAndGet();
            }

            // Shadow mode always keeps the cache. SHADOW_MISMATCHES counts the requests a live run
            // would have served without it.
            return false;
        }

        if (solo) {
            SKIPPED.incrementAndGet();
            announce();
        }

        return solo;
    }

    /**
     * Whether fewer than two players are online on the level's server.
     */
    static boolean solo(final ServerLevel level) {
        final MinecraftServer server = level == null ? null : level.getServer();
        final PlayerList players = server == null ? null : server.getPlayerList();

        // A missing level, server or player list counts as not solo, so the cache is kept. Zero
        // players online counts as solo.
        return players != null && players.getPlayerCount() < 2;
    }

    private static void announce() {
        // Logs on the first skip that reaches here; later skips are only counted in SKIPPED.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: chunksending_solo_no_packet_cache applies (with one player online Chunk Sending keeps no copy of the chunk packets it sends)");
        }
    }
}
