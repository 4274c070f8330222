package bons.furious.patch.stale_player_maps;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * The client half of {@link StalePlayerKeys}, kept in its own class so client-only types are only
 * loaded on a physical client.
 */
public final class StalePlayerKeysClient {
    /** Whether a client level has been seen since the last session end. */
    private static volatile boolean sessionActive;

    private StalePlayerKeysClient() {}

    /** Called from {@link StalePlayerKeys#register()} on a physical client. */
    static void register() {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LevelEvent.Unload.class, StalePlayerKeysClient::onUnload);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, ClientTickEvent.Post.class, StalePlayerKeysClient::onClientTick);
    }

    /** An integrated server is running in this client (also assumed when there is no client instance). */
    static boolean integratedServerRunning() {
        Minecraft mc = Minecraft.getInstance();
        // A missing client instance counts as a running integrated server, so client-side ID
        // purges stand down.
        return mc == null || mc.getSingleplayerServer() != null;
    }

    /** A client level unloads that is no longer the connection's current level. */
    public static void onUnload(LevelEvent.Unload event) {
        LevelAccessor level = event.getLevel();
        if (level == null || !level.isClientSide()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = mc == null ? null : mc.getConnection();
        // An unload of the current level, or one with no connection, does nothing here; the
        // session-end tick covers that case.
        if (connection != null && connection.getLevel() != level) levelReplaced(level);
    }

    /**
     * Removes the entities of the replaced level from every {@link StalePlayerKeys.Kind#IDENTITY} map,
     * and, without an integrated server, from the {@link StalePlayerKeys.Kind#ID} maps whose
     * {@code inertRemote} holds — never the local player there.
     */
    public static void levelReplaced(LevelAccessor level) {
        int localId = localPlayerId();
        boolean shared = integratedServerRunning(); // one read per prune, not per tracked map
        for (StalePlayerKeys.Tracked t : StalePlayerKeys.TRACKED) {
            if (!t.on() || !StalePlayerKeys.mayWrite(t, true)
                    || (t.kind == StalePlayerKeys.Kind.ID && (shared || !t.inert()))) continue;
            try {
                int n;
                if (t.lock != null) synchronized (t.lock) { n = removeLevel(t, level, localId); }
                else n = removeLevel(t, level, localId);
                if (n > 0) {
                    StalePlayerKeys.PURGED.addAndGet(n);
                    StalePlayerKeys.announce(t);
                }
            } catch (Throwable e) {
                StalePlayerKeys.fail(t, e);
            }
        }
    }

    private static int removeLevel(StalePlayerKeys.Tracked t, LevelAccessor level, int localId) {
        // The count is the difference in size, because removeIf only reports whether anything was
        // removed.
        int before = t.map.size();
        if (t.kind == StalePlayerKeys.Kind.IDENTITY) {
            // Levels are compared by identity, so only entities of this exact level object are
            // removed.
            t.map.keySet().removeIf(k -> k instanceof Entity e && e.level() == level);
        } else {
            t.map.keySet().removeIf(k -> k instanceof Entity e && e.level() == level && e.getId() != localId);
        }
        return before - t.map.size();
    }

    /** The local player's id, or {@link Integer#MIN_VALUE} when there is no local player. */
    static int localPlayerId() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null || mc.player == null ? Integer.MIN_VALUE : mc.player.getId();
    }

    /**
     * Marks the session active while a level is loaded; on the first tick without a level and without
     * an integrated server after that, the session has ended and the client maps are emptied.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Any tick that has a level marks the session active.
        if (mc.level != null) {
            sessionActive = true;
            return;
        }
        // While an integrated server still runs, the session is not treated as ended, and a later
        // tick checks again.
        if (sessionActive && mc.getSingleplayerServer() == null) {
            // The flag is cleared before the purge, so sessionEnded() runs once per session.
            sessionActive = false;
            StalePlayerKeys.sessionEnded();
        }
    }
}
