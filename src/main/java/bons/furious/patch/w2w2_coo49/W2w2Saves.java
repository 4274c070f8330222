package bons.furious.patch.w2w2_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Coalesces the waystone waypoint saves made inside one client tick: each save of a given
 * world and settings instance is queued once and written at the end of the tick. The queue
 * is also flushed on logout and when a client level unloads. Saves made off the client
 * thread, with the flag off, or without a registered tick listener run at once.
 */
public final class W2w2Saves {
    /**
     * On unless the property is "false" in any letter case; volatile so it can be switched while
     * running.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.w2w2WaypointSaveCoalesce", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * listening is set once after the registration attempt, even a failed one, so registration is
     * never retried; noListener records the failure.
     */
    private static volatile boolean listening;
    private static volatile boolean noListener;
    private static volatile boolean announced;

    /**
     * defer only adds entries on the client thread.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /**
     * Plain counters. deferred counts both queued saves and dropped duplicates, so three saves of
     * one pair in a tick give deferred 3, flushed 1.
     */
    public static long deferred;
    public static long flushed;

    private W2w2Saves() {
    }

    /** One deferred save() invocation, replayed verbatim at flush. */
    private record Pending(Object settings, Object world, Operation<Void> save) {
    }

    /**
     * Routes one wrapped save call. Returns {@code true} when it took the call - deferring it
     * for the next flush, or dropping a duplicate of a save already queued for the same world
     * and settings instance - and {@code false} when the caller must run it right now.
     */
    public static boolean defer(Object settings, Object world, Operation<Void> save) {
        if (!enabled || world == null) {
            return false;
        }
        // Listeners are registered on the first save, not at class load.
        if (!listening) {
            listen();
        }
        // Checked after listen() so a failed registration already sends the first save straight
        // through.
        if (noListener || !onClientThread()) {
            return false;
        }
        // Identity, not equals: two distinct but equal worlds or settings are queued separately.
        for (Pending p : PENDING) {
            if (p.world() == world && p.settings() == settings) {
                deferred++;
                return true; // the queued save re-serializes the identical post-mutation state
            }
        }
        // The first save's operation is the one replayed; later duplicates' operations are
        // discarded.
        PENDING.add(new Pending(settings, world, save));
        deferred++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: w2w2_waypoint_save_coalesce applies "
                    + "(waystone waypoint saves are written once at the end of the client tick)");
        }
        return true;
    }

    /** Replays and clears the queue, in arrival order. A failing save does not stop the rest. */
    public static void flush() {
        if (PENDING.isEmpty()) {
            return;
        }
        // Copy and clear before replaying, so a save that defers again during the flush lands in
        // the next flush instead of the list being walked.
        List<Pending> now = new ArrayList<>(PENDING);
        PENDING.clear();
        // Only the first non-IO failure is kept and rethrown once every save has run; later ones
        // are lost.
        Throwable first = null;
        for (Pending p : now) {
            try {
                p.save().call(p.settings(), p.world());
                flushed++;
            } catch (Throwable t) {
                if (t instanceof IOException io) {
                    io.printStackTrace(); // IO failures are printed and skipped
                } else if (first == null) {
                    first = t;
                }
            }
        }
        // Unchecked throwables are rethrown as they are; a checked one is wrapped in
        // IllegalStateException.
        if (first instanceof RuntimeException re) {
            throw re;
        }
        if (first instanceof Error er) {
            throw er;
        }
        if (first != null) {
            throw new IllegalStateException(first);
        }
    }

    /**
     * Any failure to reach the client counts as off the client thread, so the save runs at once.
     */
    static boolean onClientThread() {
        try {
            Minecraft mc = Minecraft.getInstance();
            return mc != null && mc.isSameThread();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Synchronized with a recheck so two racing first callers register the listeners only once.
     */
    private static synchronized void listen() {
        if (listening) {
            return;
        }
        try {
            // HIGHEST priority flushes ahead of other listeners of the same events; canceled
            // events are not received.
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ClientTickEvent.Post.class, e -> flush());
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false,
                    ClientPlayerNetworkEvent.LoggingOut.class, e -> flush());
            // Server levels unloading do not flush; only a client-side level does.
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, LevelEvent.Unload.class, e -> {
                if (e.getLevel() != null && e.getLevel().isClientSide()) {
                    flush();
                }
            });
        } catch (Throwable t) {
            noListener = true;
            LOGGER.warn("Bons and Furious: w2w2_waypoint_save_coalesce cannot register its tick "
                    + "listener ({}); waypoint saves run at once as before", t.toString());
        }
        listening = true;
    }

    /** How many saves are currently queued. */
    public static int pending() {
        return PENDING.size();
    }
}
