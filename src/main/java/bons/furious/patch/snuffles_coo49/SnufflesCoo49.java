/*
 * Holds two feature switches read from system properties when the class loads, and writes an info
 * line the first time each feature takes effect. clientSkipsRegrow returns true only while
 * regrowth skipping is on and the entity's level exists and is client side, so server levels
 * behave as before. announceParts only writes its one-time log line and changes no state besides
 * its guard.
 */
package bons.furious.patch.snuffles_coo49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SnufflesCoo49 {
  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  /**
   * Only the value "false", in any letter case, turns a switch off; an unset property leaves it
   * on.
   */
  public static volatile boolean regrowEnabled = !"false".equalsIgnoreCase(
      System.getProperty("bons_and_furious.snufflesFluffRegrowServerOnly", "true"));
  public static volatile boolean partsEnabled = !"false".equalsIgnoreCase(
      System.getProperty("bons_and_furious.snufflesModelPartsReuse", "true"));

  /**
   * Set on the first applying call so each info line is not repeated on later calls.
   */
  private static volatile boolean regrowAnnounced, partsAnnounced;

  private SnufflesCoo49() {}

  /** true on the client side, where the snuffle's fluff regrowth is skipped */
  public static boolean clientSkipsRegrow(Entity snuffle) {
    if (!regrowEnabled) return false;          // feature off
    Level level = snuffle.level();
    if (level == null || !level.isClientSide) return false; // server runs unchanged
    if (!regrowAnnounced) {
      regrowAnnounced = true;
      LOGGER.info("Bons and Furious: snuffles_fluff_regrow_server_only applies (client "
          + "snuffles show the server's fluff state)");
    }
    return true;
  }

  /** logs once that the snuffle model keeps its part list */
  public static void announceParts() {
    if (!partsAnnounced) {
      partsAnnounced = true;
      LOGGER.info("Bons and Furious: snuffles_model_parts_reuse applies (the snuffle "
          + "model keeps its part list)");
    }
  }
}
