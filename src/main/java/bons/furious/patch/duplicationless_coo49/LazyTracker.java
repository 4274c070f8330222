package bons.furious.patch.duplicationless_coo49;

import it.unimi.dsi.fastutil.objects.ObjectList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import me.kall.duplicationless.data.ClientEntityTracker;
import me.kall.duplicationless.data.EntityTracker;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntitySection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Duplicationless skip its per-tick entity map update and build each dimension's
 * map at the first question about that dimension.
 */
public final class LazyTracker {

    /** Build the maps on first query (skip the tick cost). */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.duplicationlessLazyTracker", "true"));

    // -- per-holder mode, latched on first consult --

    public static final int UNDECIDED = 0;
    /** Skip the tick, build per dimension on first query. */
    public static final int LAZY = 1;
    /** duplicationless keeps its maps as shipped. */
    public static final int STOCK = 2;

    // -- counters --
    public static long skipped;
    /**
     * builds counts dimensions built; builtEntities sums the entities added across all builds.
     */
    public static long builds;
    public static long builtEntities;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private LazyTracker() {}

    /**
     * Mode for a holder, decided once: lazy when enabled and the entity sections are
     * readable, stock otherwise.
     */
    static int mode(Host host, Level level) {
        // The mode is latched per holder. Once it is decided, later changes to enabled do not
        // apply until reset.
        int m = host.bons$duplicationlessMode();
        if (m != UNDECIDED) return m;
        // A holder whose sections cannot be read stays STOCK, so Duplicationless keeps its tick
        // update.
        m = (enabled && Storage.readable(level)) ? LAZY : STOCK;
        host.bons$duplicationlessSetMode(m);
        return m;
    }

    /**
     * The per-tick update. True while the dimension's map was not built yet, so the
     * update is skipped.
     */
    public static boolean skipUpdate(Host host, Level level) {
        if (level == null || mode(host, level) != LAZY) return false;
        // Once a dimension is built, its per-tick update runs normally again.
        if (host.bons$duplicationlessBuilt().contains(level.dimension().location())) {
            return false;
        }
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: duplicationless_lazy_tracker: "
                    + "Duplicationless keeps its entity maps only for dimensions a "
                    + "mod asks about (built at the first question)");
        }
        return true;
    }

    /** First query of a dimension — build its map before the caller reads it. */
    public static void beforeQuestion(Host host, Level level) {
        if (level == null || mode(host, level) != LAZY) return;
        ResourceLocation dim = level.dimension().location();
        // add marks the dimension before the build. If reading its entities fails, it stays marked
        // and is not retried until reset.
        if (!host.bons$duplicationlessBuilt().add(dim)) return;
        build(host, level, dim);
    }

    /** Brings the holder back to an undecided mode with no built dimensions. */
    public static void reset(Host host) {
        // Clearing the built dimensions lets the next consult decide the mode afresh and rebuild
        // each dimension on its first question.
        host.bons$duplicationlessBuilt().clear();
        host.bons$duplicationlessSetMode(UNDECIDED);
    }

    /**
     * Adds the dimension's current entities once. The holder's queued tasks are held
     * back during the walk and put back after it.
     */
    static void build(Host host, Level level, ResourceLocation dim) {
        List<Entity> all;
        try {
            // Entities are read before the queue is touched, so a failed read leaves the queued
            // tasks in place.
            all = Storage.entities(level);
        } catch (Throwable t) {
            LOGGER.error("Bons and Furious: duplicationless_lazy_tracker could not "
                    + "read the entities of {} ({}); its entity map lists only what "
                    + "changes from now on", dim, t.toString());
            return;
        }
        ConcurrentLinkedQueue<Runnable> queue = host.bons$duplicationlessTasks();
        List<Runnable> pending = new ArrayList<>();
        Runnable r;
        while ((r = queue.poll()) != null) pending.add(r);
        try {
            boolean server = level instanceof ServerLevel;
            for (Entity e : all) {
                host.bons$duplicationlessAdd(e, level,
                        server ? EntityTracker.Filterable.getMatched(e)
                                : ClientMatches.of(e));
            }
            // Run the adds still waiting in the holder.
            host.bons$duplicationlessDrain();
        } finally {
            // The tasks are put back at the tail even when an add throws; tasks queued meanwhile
            // stay ahead of them.
            queue.addAll(pending);
        }
        // Counters change only after a completed walk.
        builds++;
        builtEntities += all.size();
        LOGGER.info("Bons and Furious: duplicationless_lazy_tracker: built the entity "
                + "map of {} from {} entities at its first question", dim, all.size());
    }

    // -- entity sections read by reflection --

    /** Resolved once; a miss keeps duplicationless exactly as shipped. */
    static final class Storage {
        static final Field SERVER_MANAGER;
        static final Field SERVER_STORAGE;
        static final Field SECTIONS;
        static {
            Field a = null, b = null, c = null;
            try {
                // Lookups run in order, so a failure leaves that field and every later one null.
                // SECTIONS is set only when all three resolved.
                a = field(ServerLevel.class, "entityManager");
                b = field(Class.forName("net.minecraft.world.level.entity."
                        + "PersistentEntitySectionManager"), "sectionStorage");
                c = field(Class
                        .forName("net.minecraft.world.level.entity.EntitySectionStorage"),
                        "sections");
            } catch (Throwable t) {
                LOGGER.warn("Bons and Furious: duplicationless_lazy_tracker cannot "
                        + "reach the entity sections ({}); Duplicationless keeps its "
                        + "maps as shipped", t.toString());
            }
            SERVER_MANAGER = a; SERVER_STORAGE = b; SECTIONS = c;
        }

        static Field field(Class<?> type, String name) throws NoSuchFieldException {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        }

        static boolean readable(Level level) {
            try {
                // For server levels, checking SECTIONS alone is enough, since it resolves only
                // after the other two.
                return SECTIONS != null && sections(level) != null;
            } catch (Throwable t) {
                // Any throwable, including one from a null client field, reports unreadable
                // instead of propagating.
                LOGGER.warn("Bons and Furious: duplicationless_lazy_tracker cannot "
                        + "read the entity sections of {} ({}); Duplicationless keeps "
                        + "its maps as shipped", level, t.toString());
                return false;
            }
        }

        /** Section key -> entity section of the level. */
        static Map<?, ?> sections(Level level) throws Exception {
            // Server levels go through the section manager; every other level is read as a client
            // level.
            Object storage = level instanceof ServerLevel
                    ? SERVER_STORAGE.get(SERVER_MANAGER.get(level))
                    : ClientStorage.of(level);
            return (Map<?, ?>) SECTIONS.get(storage);
        }

        static List<Entity> entities(Level level) throws Exception {
            List<Entity> out = new ArrayList<>();
            // Entities are copied into a new list, so the build walks a snapshot rather than the
            // live sections.
            for (Object s : sections(level).values()) {
                ((EntitySection<?>) s).getEntities()
                        .forEach(e -> out.add((Entity) e));
            }
            return out;
        }
    }

    /** Client side of the same storage. */
    static final class ClientStorage {
        static final Field LEVEL_STORAGE;
        static final Field MANAGER_STORAGE;
        static {
            Field a = null, b = null;
            // Fields stay null on failure. of then throws, which readable reports as not readable.
            try {
                a = Storage.field(Class
                        .forName("net.minecraft.client.multiplayer.ClientLevel"),
                        "entityStorage");
                b = Storage.field(Class.forName("net.minecraft.world.level.entity."
                        + "TransientEntitySectionManager"), "sectionStorage");
            } catch (Throwable t) {
                LOGGER.warn("Bons and Furious: duplicationless_lazy_tracker cannot "
                        + "reach the client's entity sections ({})", t.toString());
            }
            LEVEL_STORAGE = a; MANAGER_STORAGE = b;
        }

        static Object of(Level level) throws Exception {
            return MANAGER_STORAGE.get(LEVEL_STORAGE.get(level));
        }
    }

    /** Duplicationless's matches for a client entity. */
    static final class ClientMatches {
        static ObjectList<ResourceLocation> of(Entity e) {
            // Used only for non-server levels; server levels use EntityTracker.Filterable.
            return ClientEntityTracker.ClientFilterable.getMatched(e);
        }
    }

    // -- the state this patch keeps on each holder --

    public interface Host {
        /** Latched mode, {@link #UNDECIDED} before the holder was first consulted. */
        int bons$duplicationlessMode();

        void bons$duplicationlessSetMode(int mode);

        /** Dimensions already built. */
        Set<ResourceLocation> bons$duplicationlessBuilt();

        /**
         * matched holds the filters the entity matches, from the server or the client tracker.
         */
        void bons$duplicationlessAdd(Entity entity, Level level,
                                     ObjectList<ResourceLocation> matched);

        /** Tasks queued by the holder. */
        ConcurrentLinkedQueue<Runnable> bons$duplicationlessTasks();

        /** Runs and clears the holder's deferred adds. */
        void bons$duplicationlessDrain();
    }
}
