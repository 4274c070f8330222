package bons.furious.patch.vanilla_tick_lists;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTicks;

import org.slf4j.Logger;

/** Builds a level's tick parks and wake router and hands them to the level's parts. */
public final class TickParkAttach {

    private static final Logger LOGGER = LogUtils.getLogger();

    private static volatile boolean warned;

    private TickParkAttach() {}

    /**
     * Attaches a park to each of the level's tick containers and the router to everything that can
     * wake a chunk. If any of them cannot be reached (a hook missing, the distance manager not
     * readable), nothing is attached: a park nobody wakes would lose ticks.
     */
    public static void attach(final ServerLevel level, final LevelTicks<Block> blockTicks, final LevelTicks<Fluid> fluidTicks,
            final ServerChunkCache chunkSource, final PersistentEntitySectionManager<Entity> entityManager) {
        final String missing;
        Object tracker = null;
        try {
            final ChunkMap map = chunkSource == null ? null : chunkSource.chunkMap;
            // ChunkMap.getDistanceManager() is protected; the ticking tracker is reached through it.
            final Object distances = map == null ? null : distanceManager(map);
            if (distances instanceof TickParkDistanceManager d) tracker = d.bons$tickingTracker();
            missing = !((Object) level instanceof TickParkRouted) ? "level"
                    : !((Object) blockTicks instanceof TickParkHost) || !((Object) fluidTicks instanceof TickParkHost) ? "tick containers"
                    : !((Object) entityManager instanceof TickParkRouted) ? "entity manager"
                    : !((Object) map instanceof TickParkChunkMap) ? "chunk map"
                    : !(tracker instanceof TickParkRouted) ? "ticking tracker" : null;
            if (missing == null) {
                final TickParkChunkMap chunkMap = (TickParkChunkMap) (Object) map;
                final TickPark.Parked blocks = new TickPark.Parked(chunkMap);
                final TickPark.Parked fluids = new TickPark.Parked(chunkMap);
                final TickPark.Router router = new TickPark.Router(blocks, fluids);
                // The router goes everywhere before any park exists, so nothing is parked unwakeable.
                ((TickParkRouted) (Object) level).bons$setTickParkRouter(router);
                ((TickParkRouted) (Object) entityManager).bons$setTickParkRouter(router);
                chunkMap.bons$setTickParkRouter(router);
                ((TickParkRouted) tracker).bons$setTickParkRouter(router);
                ((TickParkHost) (Object) blockTicks).bons$setTickPark(blocks);
                ((TickParkHost) (Object) fluidTicks).bons$setTickPark(fluids);
                return;
            }
        } catch (final Throwable t) {
            warn(t.toString());
            return;
        }
        warn("the " + missing + " cannot wake parked chunks");
    }

    private static Method getDistanceManager;

    private static Object distanceManager(final ChunkMap map) throws ReflectiveOperationException {
        Method m = getDistanceManager;
        if (m == null) {
            m = ChunkMap.class.getDeclaredMethod("getDistanceManager");
            m.setAccessible(true);
            getDistanceManager = m;
        }
        return m.invoke(map);
    }

    private static void warn(final String why) {
        if (warned) return;
        warned = true;
        LOGGER.warn("Bons and Furious: vanilla_tick_lists parks no chunks ({}); scheduled ticks are checked as usual", why);
    }
}
