package bons.furious.patch.vanilla_spawn_preload;

import java.lang.reflect.Field;
import java.util.Comparator;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <strong>Prepare the spawn area synchronously before accepting the first player.</strong>
 *
 * <p>Every chunk around the overworld spawn is given a private region ticket, then loaded from the
 * calling thread. While that runs, a background thread keeps the server's next tick time current so
 * the watchdog does not treat the preparation as a stalled tick.</p>
 */
public final class SpawnAreaPreload {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /** Upper bound on the spawn radius covered by preparation. */
    private static final int MAX_RADIUS = 64;
    private static final TicketType<ChunkPos> SPAWN =
            TicketType.create(
                    "bons_and_furious_spawn",
                    Comparator.comparingLong(ChunkPos::toLong));
    /**
     * {@code MinecraftServer.nextTickTimeNanos}, kept current while preparation blocks, or {@code null}
     * when it cannot be reached; then only a warning is logged.
     */
    private static final Field NEXT_TICK_TIME = nextTickTime();

    /**
     * Catching Throwable leaves NEXT_TICK_TIME null when the field is missing or inaccessible,
     * instead of failing class initialisation.
     */
    private static Field nextTickTime() {
        try {
            Field field = MinecraftServer.class.getDeclaredField("nextTickTimeNanos");
            field.setAccessible(true);
            return field;
        } catch (Throwable throwable) {
            LOGGER.warn(
                    "Bons and Furious: spawn preparation cannot reach the server's next tick time"
                            + " ({}); a long preparation may trip the watchdog",
                    throwable.toString());
            return null;
        }
    }
    /** 15 minutes: the longest the keeper thread keeps the watchdog informed. */
    private static final long KEEPER_LIMIT_NANOS = 15L * 60L * 1_000_000_000L;

    private static void keepWatchdogInformed(MinecraftServer server) {
        if (NEXT_TICK_TIME == null) return;
        try {
            // Moving the next tick time to now makes the current tick look freshly started.
            NEXT_TICK_TIME.setLong(server, Util.getNanos());
        } catch (Throwable throwable) {
            // Best-effort: a failed write only means this one update did not happen.
        }
    }

    private static Thread startKeeper(MinecraftServer server) {
        if (NEXT_TICK_TIME == null) return null;
        // The keeper rewrites the tick time every second until it is interrupted or 15 minutes
        // pass. It is a daemon thread, so it never keeps the JVM alive.
        Thread keeper = new Thread(() -> {
            long end = System.nanoTime() + KEEPER_LIMIT_NANOS;
            while (System.nanoTime() < end) {
                keepWatchdogInformed(server);
                try {
                    Thread.sleep(1_000L);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }, "Bons and Furious spawn preparation");
        keeper.setDaemon(true);
        keeper.start();
        return keeper;
    }

    private static void stopKeeper(Thread keeper) {
        if (keeper == null) return;
        keeper.interrupt();
        try {
            // The wait is at most 2 s. An interrupt during the wait is re-asserted on the caller
            // rather than swallowed.
            keeper.join(2_000L);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private SpawnAreaPreload() {
    }

    /**
     * Tickets and loads the chunks around the overworld spawn, keeping the watchdog informed meanwhile.
     */
    public static void prepare(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Without an overworld, nothing is ticketed or loaded.
        if (level == null) return;

        BlockPos spawn = level.getSharedSpawnPos();
        int radius = 0;
        // Only sky-lit dimensions outside adventure mode get a spawn radius; otherwise radius 0
        // leaves just the fixed margin.
        if (level.dimensionType().hasSkyLight() && server.getWorldData().getGameType() != GameType.ADVENTURE) {
            radius = Math.max(0, server.getSpawnRadius(level));
            // The distance to the border is floored. A border within one block forces radius 1,
            // even when the server radius is 0.
            int borderRadius = Mth.floor(level.getWorldBorder().getDistanceToBorder(spawn.getX(), spawn.getZ()));
            // A border within one block still leaves a radius of one.
            radius = borderRadius <= 1 ? 1 : Math.min(radius, borderRadius);
        }
        if (radius > MAX_RADIUS) {
            LOGGER.warn(
                    "Bons and Furious: spawn preparation: spawn radius {} exceeds the {}-block preparation limit; distant spawn candidates may still need terrain generation",
                    radius,
                    MAX_RADIUS);
            radius = MAX_RADIUS;
        }

        // margin = radius + 33 blocks. Example: radius 10 with spawn x 0 gives margin 43 and
        // chunks -3..2 (>> 4 floors negative values), so 6 per axis and 36 chunks. At the 64 cap
        // with spawn at the origin, the area is 14 × 14 = 196 chunks.
        int margin = radius + 32 + 1;
        int minX = (spawn.getX() - margin) >> 4;
        int maxX = (spawn.getX() + margin) >> 4;
        int minZ = (spawn.getZ() - margin) >> 4;
        int maxZ = (spawn.getZ() + margin) >> 4;
        long start = System.nanoTime();
        int count = (maxX - minX + 1) * (maxZ - minZ + 1);

        LOGGER.info(
                "Bons and Furious: spawn preparation: preparing {} spawn chunks before accepting players",
                count);
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                ChunkPos chunk = new ChunkPos(x, z);
                // Each chunk gets its own ticket (distance 0) keyed by its position. The tickets
                // are added before loading, and this class never removes them.
                level.getChunkSource().addRegionTicket(SPAWN, chunk, 0, chunk);
            }
        }
        // Load every ticketed chunk while the keeper keeps the watchdog's tick clock current.
        Thread keeper = startKeeper(server);
        try {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    // This call blocks the calling thread until the chunk is loaded or generated.
                    level.getChunk(x, z);
                }
            }
        } finally {
            // This runs even if loading throws. The final write after the keeper stops leaves the
            // tick time at the end of preparation.
            stopKeeper(keeper);
            keepWatchdogInformed(server);
        }

        LOGGER.info(
                "Bons and Furious: spawn preparation complete: {} chunks retained without ticking in {} ms; startup may now finish",
                count,
                (System.nanoTime() - start) / 1_000_000L);
    }
}
