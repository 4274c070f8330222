/*
 * Registers two player-keyed maps with the StalePlayerKeys layer by reflection. It loads that
 * class and its Kind and Side enums by name through its own class loader, looks up the public
 * static seven-argument track method, and calls it once per map. tracked becomes true only after
 * both calls return. Any throwable, from the class lookup through either call, is logged as a
 * warning; if the second call fails, the first map stays registered.
 */
package bons.furious.patch.stale_player_maps_toe;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ToeMaps {
  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  public static final String KEY = "stale_player_map_purge_tonsofenchants";

  public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
      "bons_and_furious.stalePlayerMapPurgeTonsofenchants", "true"));

  public static volatile boolean tracked;

  private ToeMaps() {}

  // registers Tons of Enchants' player maps with the shared layer, reached reflectively
  public static void track(Map<?, ?> excavating, Map<?, ?> chaining) {
    try {
      ClassLoader cl = ToeMaps.class.getClassLoader();
      Class<?> layer = Class.forName("bons.furious.patch.stale_player_maps.StalePlayerKeys",
          true, cl);
      @SuppressWarnings("unchecked")
      Class<Enum> kind = (Class<Enum>) Class.forName(
          "bons.furious.patch.stale_player_maps.StalePlayerKeys$Kind", true, cl);
      @SuppressWarnings("unchecked")
      Class<Enum> side = (Class<Enum>) Class.forName(
          "bons.furious.patch.stale_player_maps.StalePlayerKeys$Side", true, cl);
      // This is the seven-argument overload, so these ID maps get no client-side purge condition
      // and are purged only by the server leave handler.
      MethodHandle track = MethodHandles.publicLookup()
              .findStatic(layer, "track",
            MethodType.methodType(void.class, String.class, String.class, Map.class,
                kind, side, Object.class,
                BooleanSupplier.class));
      // Enum.valueOf throws if a constant name is absent; the catch below handles that like any
      // other lookup failure.
      Object id = Enum.valueOf(kind, "ID"), server = Enum.valueOf(side, "SERVER");
      // The lambda reads the volatile field on each check, so clearing enabled later stops swaps
      // and purges for both maps.
      BooleanSupplier on = () -> enabled;
      // The null lock means the layer writes these maps without synchronizing, and SERVER limits
      // writes to server-side events.
      track.invoke(KEY, "Tons Of Enchants PU.excavatorMap", excavating, id, server, null,
          on);
      track.invoke(KEY, "Tons Of Enchants PU.orechainMap", chaining, id, server, null,
          on);
      tracked = true;
    } catch (Throwable t) {
      LOGGER.warn("Bons and Furious: {} cannot reach the shared player-map layer ({}); "
          + "Tons of Enchants' player maps stay as the mod keeps them", KEY, t.toString());
    }
  }
}
