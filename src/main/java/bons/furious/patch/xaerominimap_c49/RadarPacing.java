package bons.furious.patch.xaerominimap_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.apache.logging.log4j.LogManager;

import xaero.common.minimap.MinimapProcessor;
import xaero.hud.minimap.radar.RadarSession;
import xaero.hud.minimap.radar.state.RadarList;

/**
 * Paces radar list rebuilds: it skips them while the minimap is not drawn, or moves them to after
 * the frame.
 */
public final class RadarPacing {

    public static volatile boolean hiddenEnabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.xaerominimapHiddenRadarSkip", "true"));
    public static volatile boolean deferEnabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.xaerominimapRadarAfterFrame", "true"));

    // Radar ticks skipped while the minimap was not drawn.
    public static long skipped;
    // Times the radar lists were emptied, once per hidden stretch.
    public static long cleared;
    // Times a skipped tick was rebuilt late because a draw pass showed up.
    public static long caughtUp;
    // Ticks whose radar rebuild was moved to after the frame.
    public static long deferred;
    // Times the moved rebuilds ran.
    public static long deferredRuns;
    // Deferred rebuilds discarded before they ran.
    public static long dropped;

    // Render frames issued so far, and the frame on which a radar draw pass last ran.
    static int frame;
    /**
     * Starts at -1 so that no frame counts as drawn before the first draw pass.
     */
    static int drawnFrame = -1;

    // Re-entrancy guard: nested updates pass straight through.
    private static int depth;
    private static boolean skipping;
    private static boolean catchUp;
    /**
     * The last fields hold the newest tick skipped while hidden; the pending fields hold the tick
     * deferred to after the frame.
     */
    private static RadarSession lastSession;
    private static RadarSession pendingSession;
    private static ClientLevel lastWorld;
    private static ClientLevel pendingWorld;
    private static Entity lastEntity;
    private static Entity pendingEntity;
    private static Player lastPlayer;
    private static Player pendingPlayer;

    private static volatile Boolean hiddenApplied;
    private static volatile Boolean deferApplied;
    private static volatile boolean hiddenAnnounced;
    private static volatile boolean deferAnnounced;

    private RadarPacing() {}

    // Counts render frames and drops a held tick once the client world has changed.
    public static void frame() {
        frame++;
        // A held tick belongs to the old world and must not run against the new one.
        if (lastSession != null && Minecraft.getInstance().level != lastWorld) {
            catchUp = false;
            skipping = false;
            forgetLast();
        }
    }

    // Marks this frame as drawn and runs a held tick, if any.
    public static void drawing() {
        drawnFrame = frame;
        // Nothing held means the radar was not skipped, so the lists are current.
        if (!catchUp) return;
        catchUp = false;
        skipping = false;
        // Cleared before the call so a nested or failing update cannot run it again.
        RadarSession s = lastSession;
        ClientLevel w = lastWorld;
        Entity e = lastEntity;
        Player p = lastPlayer;
        forgetLast();
        caughtUp += 1L;
        s.update(w, e, p);
        // The rebuild swaps in new lists; element verdicts must be renewed.
        EmptyElementSkip.listsChanged();
    }

    public static void tick(int kind, RadarSession session, ClientLevel world, Entity renderEntity, Player player,
            Operation<Void> original) {
        if (depth != 0) {
            original.call(session, world, renderEntity, player);
            return;
        }
        depth++;
        try {
            decide(session, world, renderEntity, player, original);
        } finally {
            depth--;
        }
    }

    private static void decide(RadarSession session, ClientLevel world, Entity renderEntity, Player player,
            Operation<Void> original) {
        boolean hidden = hiddenEnabled && hiddenApplied();
        boolean defer = deferEnabled && deferApplied();
        // Without a world, or with both lanes off, the tick runs now. A waiting deferred rebuild
        // is dropped so it cannot run after this one, and a null world also drops the held tick.
        if (world == null || (!hidden && !defer)) {
            if (pendingSession != null) {
                dropped += 1L;
                forgetPending();
            }
            if (world == null) {
                catchUp = false;
                skipping = false;
                forgetLast();
            }
            original.call(session, world, renderEntity, player);
            return;
        }
        // The tick is skipped only when no screen is open and no radar draw pass has run in this
        // frame.
        if (hidden && !screenOpen() && drawnFrame != frame) {
            if (!hiddenAnnounced) announce(0);
            if (!skipping) {
                skipping = true;
                // Emptied once per hidden stretch, so entities from before the stretch do not
                // linger in the lists.
                for (RadarList l : session.getState().getRadarLists()) l.clearEntities();
                cleared += 1L;
            }
            // A deferred rebuild is not run while the radar is skipped.
            if (pendingSession != null) {
                dropped += 1L;
                forgetPending();
            }
            // Only the newest tick is kept; drawing() runs it once a draw pass shows up.
            lastSession = session;
            lastWorld = world;
            lastEntity = renderEntity;
            lastPlayer = player;
            catchUp = true;
            skipped += 1L;
            return;
        }
        // A tick that runs normally makes any held tick obsolete.
        catchUp = false;
        skipping = false;
        forgetLast();
        if (defer) {
            if (!deferAnnounced) announce(1);
            // One slot, last writer wins.
            pendingSession = session;
            pendingWorld = world;
            pendingEntity = renderEntity;
            pendingPlayer = player;
            deferred += 1L;
            return;
        }
        original.call(session, world, renderEntity, player);
    }

    public static void afterFrame() {
        RadarSession s = pendingSession;
        if (s == null) return;
        ClientLevel w = pendingWorld;
        Entity e = pendingEntity;
        Player p = pendingPlayer;
        // The slot is cleared before the call, so a failing update is not retried on the next
        // frame.
        forgetPending();
        deferredRuns += 1L;
        s.update(w, e, p);
        EmptyElementSkip.listsChanged();
    }

    private static void forgetLast() {
        lastSession = null;
        lastWorld = null;
        lastEntity = null;
        lastPlayer = null;
    }

    private static void forgetPending() {
        pendingSession = null;
        pendingWorld = null;
        pendingEntity = null;
        pendingPlayer = null;
    }

    static boolean screenOpen() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.screen != null;
    }

    static boolean hiddenApplied() {
        Boolean b = hiddenApplied;
        // inspect() always sets both fields, so the volatile reread below is never null.
        if (b == null) inspect();
        return hiddenApplied;
    }

    static boolean deferApplied() {
        Boolean b = deferApplied;
        if (b == null) inspect();
        return deferApplied;
    }

    private static synchronized void inspect() {
        if (hiddenApplied != null && deferApplied != null) return;
        boolean h = false;
        boolean d = false;
        // A reflection failure of any kind turns both lanes off.
        try {
            for (Method m : MinimapProcessor.class.getDeclaredMethods()) {
                // Each lane applies only if its handler was merged into MinimapProcessor.
                String n = m.getName();
                h |= n.contains("bons$xaerominimapC49HiddenTick");
                d |= n.contains("bons$xaerominimapC49DeferTick");
            }
        } catch (Throwable ignored) {
            h = false;
            d = false;
        }
        hiddenApplied = h;
        deferApplied = d;
    }

    /**
     * which is 0 for the hidden lane; any other value announces the defer lane.
     */
    private static synchronized void announce(int which) {
        String line;
        if (which == 0) {
            if (hiddenAnnounced) return;
            hiddenAnnounced = true;
            line = "xaerominimap_hidden_radar_skip applies (the radar lists are not rebuilt while the"
                + " minimap is hidden and no screen is open)";
        } else {
            if (deferAnnounced) return;
            deferAnnounced = true;
            line = "xaerominimap_radar_after_frame applies (the radar lists are rebuilt right after the"
                + " frame that runs the client tick)";
        }
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: " + line);
    }
}
