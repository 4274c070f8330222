package bons.furious.patch.stale_player_maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class StalePlayerKeys {
  static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  public enum Kind { ID, IDENTITY }

  /**
   * where a map may be written:
   * SERVER: only on the server side
   * CLIENT: only on the client side
   * BOTH: decided at fire time from the lock and the running distribution
   */
  public enum Side { SERVER, CLIENT, BOTH }

  public static final class Tracked {
    final String key, name;
    final Map<Object, Object> map;
    final Kind kind;
    final Side side;
    final Object lock;          // sync on this, null = none
    final BooleanSupplier enabled;
    final BooleanSupplier inertRemote; // null = none, else true lets client leaves of remote players purge
    volatile boolean failed;    // set after an error; the map is left alone from then on

    Tracked(String key, String name, Map<Object, Object> map, Kind kind,
        Side side, Object lock, BooleanSupplier enabled, BooleanSupplier inertRemote) {
      this.key = key;
      this.name = name;
      this.map = map;
      this.kind = kind;
      this.side = side;
      this.lock = lock;
      this.enabled = enabled;
      this.inertRemote = inertRemote;
    }

    boolean on() { return !failed && enabled.getAsBoolean(); }
    boolean inert() {
      return inertRemote != null && inertRemote.getAsBoolean();
    }
    @Override
    public String toString() { return name; }
  }

  static final List<Tracked> TRACKED = new CopyOnWriteArrayList<>();

  static volatile boolean dedicated = dist(true), client = dist(false);

  public static final AtomicLong SWAPS = new AtomicLong();
  public static final AtomicLong PURGED = new AtomicLong();

  static final Set<Integer> RETIRED_SERVER_IDS = ConcurrentHashMap.newKeySet();

  private static final Set<String> ANNOUNCED = ConcurrentHashMap.newKeySet();
  private static volatile boolean registered;

  private StalePlayerKeys() {}

  /** tracks a player-keyed map so that entries of players that left are removed */
  public static void track(String key, String name, Map<?, ?> map,
      Kind kind, Side side, Object lock, BooleanSupplier enabled) {
    track(key, name, map, kind, side, lock, enabled, null);
  }

  // track variant with an optional condition for purging remote players on the client
  @SuppressWarnings("unchecked")
  public static void track(String key, String name, Map<?, ?> map,
      Kind kind, Side side, Object lock, BooleanSupplier enabled,
      BooleanSupplier inertRemote) {
    if (map == null) return;
    TRACKED.add(new Tracked(key, name, (Map<Object, Object>) map, kind, side, lock,
        enabled, kind == Kind.ID ? inertRemote : null));
    register();
  }

  private static boolean dist(boolean dedicatedServer) {
    try {
      return FMLEnvironment.dist != null && (dedicatedServer
          ? FMLEnvironment.dist.isDedicatedServer()
          : FMLEnvironment.dist.isClient());
    } catch (Throwable t) {
      return false;
    }
  }

  static synchronized void register() {
    if (registered) return;
    registered = true;
    try {
      // both listeners run at the lowest priority; the leave listener also receives cancelled events
      NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
          false, EntityJoinLevelEvent.class, StalePlayerKeys::onJoin);
      NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
          true, EntityLeaveLevelEvent.class, StalePlayerKeys::onLeave);
      if (client) StalePlayerKeysClient.register();
    } catch (Throwable t) {
      LOGGER.warn("Bons and Furious: stale_player_map_purge could not register its "
          + "listeners ({}); the player maps stay as the mods keep them", t.toString());
    }
  }

  static boolean mayWrite(Tracked t, boolean clientSide) {
    switch (t.side) {
      case SERVER -> {
        return !clientSide;
      }
      case CLIENT -> {
        return clientSide;
      }
      default -> {
        if (t.lock != null) return true; // a locked map may be written from either side
        if (dedicated) return !clientSide; // dedicated server: server side only
        return clientSide && !StalePlayerKeysClient.integratedServerRunning(); // client without an integrated server
      }
    }
  }

  /** server + client: a player joined, re-insert its key */
  public static void onJoin(EntityJoinLevelEvent event) {
    if (!(event.getEntity() instanceof Player player)) return;
    boolean clientSide = event.getLevel().isClientSide();
    for (Tracked t : TRACKED) {
      if (t.kind != Kind.ID || !t.on() || !mayWrite(t, clientSide)) continue;
      try {
        if (t.lock != null) synchronized (t.lock) {
          swap(t, player);
        } else swap(t, player);
      } catch (Throwable e) {
        fail(t, e);
      }
    }
  }

  static void swap(Tracked t, Player player) {
    Map<Object, Object> m = t.map;
    if (!m.containsKey(player)) return;
    Object value = m.remove(player);
    m.put(player, value);       // the map now holds the joining player object as key
    SWAPS.incrementAndGet();
    announce(t);
  }

  // server + client: a player left, remove its key
  public static void onLeave(EntityLeaveLevelEvent event) {
    if (!(event.getEntity() instanceof Player player)) return;
    // client side
    if (event.getLevel().isClientSide()) {
      int localId = Integer.MIN_VALUE;  // read once per leave, only if an inert map asks
      boolean localKnown = false;
      for (Tracked t : TRACKED) {
        if (!t.on() || !mayWrite(t, true)) continue;
        if (t.kind == Kind.ID && t.inertRemote == null) continue; // ID maps need an inert condition here
        try {
          if (t.kind == Kind.ID) {
            if (StalePlayerKeysClient.integratedServerRunning() || !t.inert()) continue;
            if (!localKnown) {
              localId = StalePlayerKeysClient.localPlayerId();
              localKnown = true;
            }
            if (player.getId() == localId) continue; // the local player is kept
          }
          if (t.lock != null) synchronized (t.lock) {
            purge(t, player);
          } else purge(t, player);
        } catch (Throwable e) {
          fail(t, e);
        }
      }
      return;
    }
    // server: only players unloaded together with their connection are purged
    if (player.getRemovalReason() != Entity.RemovalReason.UNLOADED_WITH_PLAYER) return;
    for (Tracked t : TRACKED) {
      if (t.kind != Kind.ID || !t.on() || !mayWrite(t, false)) continue;
      if (t.side == Side.BOTH && !dedicated) continue; // BOTH maps only on a dedicated server
      try {
        if (t.lock != null) synchronized (t.lock) {
          purge(t, player);
        } else purge(t, player);
      } catch (Throwable e) {
        fail(t, e);
      }
    }
  }

  static void purge(Tracked t, Object key) {
    if (!t.map.containsKey(key)) return;
    t.map.remove(key);
    PURGED.incrementAndGet();
    announce(t);
  }

  // client: the session ended, clear every map that is not a server map
  static void sessionEnded() {
    for (Tracked t : TRACKED) {
      if (t.side == Side.SERVER || !t.on()) continue;
      try {
        int n;
        if (t.lock != null) synchronized (t.lock) {
          n = t.map.size();
          t.map.clear();
        } else {
          n = t.map.size();
          t.map.clear();
        }
        if (n > 0) {
          PURGED.addAndGet(n);
          announce(t);
        }
      } catch (Throwable e) {
        fail(t, e);
      }
    }
  }

  static void fail(Tracked t, Throwable e) {
    if (!t.failed) {
      t.failed = true;
      LOGGER.warn("Bons and Furious: {}: handling {} failed ({}); that map is left as the "
              + "mod keeps it from now on", t.key, t.name, e.toString());
    }
  }

  static void announce(Tracked t) {
    if (ANNOUNCED.add(t.key)) {
      LOGGER
          .info("Bons and Furious: {} applies (player maps of {} no longer keep players "
                  + "that left; first: {})", t.key, t.key.substring(
              "stale_player_map_purge_".length()), t.name);
    }
  }

  public static List<Tracked> tracked() { return TRACKED; }
}
