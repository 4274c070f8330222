/*
 * Reads one boolean flag from the "sophisticatedbackpacks" sub-compound of an entity's persistent
 * data. When that entry is missing or is not a compound, it returns false straight away instead of
 * building an empty compound, and it logs the first time this happens. Plain CompoundTag instances
 * get the direct lookup, and other tag classes take the stock call.
 */
package bons.furious.patch.sophisticatedbackpacks_coo49;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SbEntityData {
  public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
      "bons_and_furious.sophisticatedbackpacksLivingTickFastExit", "true"));

  public static final String KEY = "sophisticatedbackpacks";
  public static final String PENDING = "pendingBackpackAddition";
  public static final String JUKEBOX = "spawnedWithJukeboxUpgrade";
  public static final String SPAWNED = "spawnedWithBackpack";

  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
  private static volatile boolean announced;

  private SbEntityData() {}

  /** stock: {@code entity.getPersistentData().getCompound(KEY).getBoolean(flag)} */
  public static boolean flag(LivingEntity entity, String flag) {
    CompoundTag data = entity.getPersistentData();
    // An exact class check rather than instanceof, so a subclass that overrides get or getCompound
    // keeps its own behaviour.
    if (data.getClass() != CompoundTag.class) {
      // unknown CompoundTag subclass: keep the original call exactly as it was
      return data.getCompound(KEY).getBoolean(flag);
    }
    Tag held = data.get(KEY);
    // Example: a mob never given backpack data has no such entry, so held is null and the result
    // is false, which matches what the stock chain returns for a missing compound and flag.
    if (held == null || held.getId() != Tag.TAG_COMPOUND) {
      if (!announced) {
        announced = true;
        LOGGER.info("Bons and Furious: sophisticatedbackpacks_living_tick_fast_exit "
            + "applies (mobs without Sophisticated Backpacks data skip building an empty "
            + "compound per check)");
      }
      return false;
    }
    if (held instanceof CompoundTag compound) return compound.getBoolean(flag);
    // a compound-typed tag that is not a CompoundTag instance: fall back to the original call
    return data.getCompound(KEY).getBoolean(flag);
  }
}
