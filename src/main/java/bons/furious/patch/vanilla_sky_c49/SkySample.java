package bons.furious.patch.vanilla_sky_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <strong>Memoize the vanilla sky and fog colour biome-blend samples.</strong>
 *
 * <ul>
 *   <li>{@link #sky} memoizes the sky colour sample per frame, keyed on {@code (frame, level, biomeManager, x, y,
 *       z)}. Frames are delimited by {@link #beginFrame} and {@link #endFrame} on the render thread.
 *   <li>{@link #skyPerTick} memoizes the sky colour sample once per {@link #skyTick}.
 *   <li>{@link #fogPerTick} memoizes the fog colour sample once per {@link #fogTick} and brightness, for the
 *       vanilla dimension effects only.
 *   <li>{@link #endFrame} clears the per-frame memo's references so they are not pinned.
 *   <li>The {@code -Dbons_and_furious.vanillaSkyColorSampleMemo.shadow=true} verifier recomputes on each per-frame
 *       memo hit and warns on any bit mismatch.
 * </ul>
 */
public final class SkySample {

  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  /** Switch for the per-frame sky-colour memo. */
  public static volatile boolean enabled =
      !"false"
          .equalsIgnoreCase(
              System.getProperty("bons_and_furious.vanillaSkyColorSampleMemo", "true"));

  /** Switch for the per-tick sky-colour memo. */
  public static volatile boolean skyTickEnabled =
      !"false"
          .equalsIgnoreCase(
              System.getProperty(
                  "bons_and_furious.vanillaSkyColorSampleTickMemo", "true"));

  /** Switch for the per-tick fog-colour memo. */
  public static volatile boolean fogTickEnabled =
      !"false"
          .equalsIgnoreCase(
              System.getProperty(
                  "bons_and_furious.vanillaFogColorSampleTickMemo", "true"));

  /** Whether the per-frame memo's first use has been logged. */
  private static volatile boolean announced;

  /** Verifier: recompute on each memo hit and warn on a mismatch (the first 20 are logged). */
  public static final boolean SHADOW =
      Boolean.getBoolean("bons_and_furious.vanillaSkyColorSampleMemo.shadow");

  public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
  public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

  /** Only the vanilla {@code DimensionSpecialEffects} implementations qualify for the fog memo. */
  private static final Set<String> VANILLA_EFFECTS =
      Set.of(
          "net.minecraft.client.renderer.DimensionSpecialEffects$OverworldEffects",
          "net.minecraft.client.renderer.DimensionSpecialEffects$NetherEffects",
          "net.minecraft.client.renderer.DimensionSpecialEffects$EndEffects");

  private SkySample() {}

  /* ---- Frame clock (render thread) -------------------------------- */

  private static volatile Thread renderThread;
  /**
   * These are not volatile; sky() reads them only after confirming it is on renderThread.
   */
  private static long frame;
  private static boolean inFrame;

  private static long memoFrame = -1;
  private static long px, py, pz;
  private static Object memoLevel;
  private static Object memoManager;
  private static Vec3 memoValue;

  /**
   * The calling thread becomes the render thread for sky(). frame starts at 0, so the first frame
   * is 1 and never equals the empty memoFrame of -1.
   */
  public static void beginFrame() {
    renderThread = Thread.currentThread();
    frame++;
    inFrame = true;
  }

  public static void endFrame() {
    // A call from another thread is ignored, so it cannot end the render thread's frame or clear
    // its memo.
    if (renderThread != Thread.currentThread()) return;
    inFrame = false;
    // Drop per-frame refs so nothing pins the level or last value.
    memoLevel = null;
    memoManager = null;
    memoValue = null;
  }

  /**
   * Keyed on {@code (frame, level, biomeManager, x, y, z)}. Returns the memoized
   * sky colour on a hit; on a miss, runs {@code original.call()} once and caches the
   * result.
   */
  public static Vec3 sky(
      Vec3 pos,
      CubicSampler.Vec3Fetcher fetcher,
      Operation<Vec3> original,
      ClientLevel level,
      BiomeManager manager) {
    // Fast paths: pass-through when off, outside a frame, off the render thread,
    // or without a level.
    if (!enabled || !inFrame || renderThread != Thread.currentThread() || level == null) {
      return original.call(pos, fetcher);
    }

    // Keys use raw bits, so 0.0 and -0.0 count as different positions, while a NaN coordinate can
    // still hit; a plain double == would never match NaN.
    long kx = Double.doubleToRawLongBits(pos.x);
    long ky = Double.doubleToRawLongBits(pos.y);
    long kz = Double.doubleToRawLongBits(pos.z);
    // The level and manager are compared by identity. memoFrame == frame turns a value from an
    // earlier frame into a miss, even at the same position.
    if (memoFrame == frame
        && memoLevel == level
        && memoManager == manager
        && px == kx && py == ky && pz == kz) {
      // The verifier samples again on every hit, so turning it on removes the saving. The result
      // is compared bit for bit, the same way as the key.
      if (SHADOW) {
        Vec3 r = original.call(pos, fetcher);
        SHADOW_CHECKS.incrementAndGet();
        if (Double.doubleToRawLongBits(r.x) != Double.doubleToRawLongBits(memoValue.x)
            || Double.doubleToRawLongBits(r.y) != Double.doubleToRawLongBits(memoValue.y)
            || Double.doubleToRawLongBits(r.z) != Double.doubleToRawLongBits(memoValue.z)) {
          long m = SHADOW_MISMATCHES.incrementAndGet();
          // The counter keeps counting past 20; only the logging stops.
          if (m <= 20) LOGGER.warn("Bons and Furious: vanilla_sky_color_sample_memo shadow mismatch #{}: kept {} vs sampled {}", m, memoValue, r);
        }
      }
      // Every hit within the frame returns the same Vec3 instance.
      return memoValue;
    }

    // A miss overwrites the single entry, so alternating between two positions in one frame
    // samples on every call.
    Vec3 v = original.call(pos, fetcher);
    memoFrame = frame;
    memoLevel = level;
    memoManager = manager;
    px = kx;
    py = ky;
    pz = kz;
    memoValue = v;
    if (!announced) {
      announced = true;
      LOGGER.info("Bons and Furious: vanilla_sky_color_sample_memo applies (the sky colour's 216-biome blend is sampled once per frame and camera position)");
    }
    return v;
  }

  /* ---- Per-tick memos -----------------------------
   * Keyed on the tick counters below; the level and biome manager are held weakly. */

  /** Tick counters advanced by {@link #skyTick} and {@link #fogTick}. */
  private static long skyTicks, fogTicks;

  /** Tick the sky memo was filled at; -1 is "empty". {@link #reset} clears it. */
  private static long skyTickKey = -1L;

  // WeakReference, not a strong pin, so a memo does not keep an unloaded level alive.
  private static final WeakReference<Object> NONE = new WeakReference<Object>(null);
  /**
   * NONE.get() always returns null, so NONE stands for the empty state in both per-tick memos.
   */
  private static WeakReference<Object> skyTickLevel = NONE, skyTickManager = NONE;
  private static Vec3 skyTickValue;
  private static long fogTickKey = -1L; // -1 is "empty"
  private static int fogTickBrightness;
  private static WeakReference<Object> fogTickLevel = NONE, fogTickManager = NONE;
  private static Vec3 fogTickValue;

  /** Advances the per-tick sky memo key. */
  public static void skyTick() {
    skyTicks++;
  }

  /** Advances the per-tick fog memo key. */
  public static void fogTick() {
    fogTicks++;
  }

  /**
   * Samples the sky colour once per sky tick for the given level and biome manager, on the render thread.
   */
  public static Vec3 skyPerTick(Vec3 pos, CubicSampler.Vec3Fetcher fetcher, Operation<Vec3> original, ClientLevel level, BiomeManager manager) {
    // The render-thread check goes through RenderSystem rather than renderThread, so this memo
    // works without beginFrame.
    if (!skyTickEnabled || level == null || !onRenderThread()) return original.call(pos, fetcher);
    // A skyTickKey of -1 never equals skyTicks, which starts at 0 and only increases. A collected
    // level reads back as null and cannot equal the non-null level, so it misses.
    if (skyTickKey == skyTicks && skyTickLevel.get() == level && skyTickManager.get() == manager) return skyTickValue;
    Vec3 v = original.call(pos, fetcher);
    skyTickKey = skyTicks;
    skyTickLevel = ref(skyTickLevel, level);
    skyTickManager = ref(skyTickManager, manager);
    skyTickValue = v;
    if (!skyTickAnnounced) {
      skyTickAnnounced = true;
      LOGGER.info("Bons and Furious: vanilla_sky_color_sample_tick_memo applies (the sky colour's biome blend is sampled once per client tick)");
    }
    return v;
  }
  private static volatile boolean skyTickAnnounced, fogTickAnnounced;

  /**
   * Samples the fog colour once per fog tick, level, biome manager and brightness, on the render thread and for the
   * vanilla dimension effects only.
   */
  public static Vec3 fogPerTick(Vec3 pos, CubicSampler.Vec3Fetcher fetcher, Operation<Vec3> original, ClientLevel level, float brightness) {
    if (!fogTickEnabled || level == null || !onRenderThread()) return original.call(pos, fetcher);
    // Other dimension effects may compute the fog colour differently; pass them through.
    if (!VANILLA_EFFECTS.contains(level.effects().getClass().getName())) return original.call(pos, fetcher);
    BiomeManager manager = level.getBiomeManager();
    int b = Float.floatToRawIntBits(brightness); // distinct NaN payloads keep distinct keys, so no value is aliased.
    // There is one entry per tick, so a different brightness within the same tick replaces it and
    // samples again.
    if (fogTickKey == fogTicks && fogTickLevel.get() == level && fogTickManager.get() == manager && fogTickBrightness == b) return fogTickValue;
    Vec3 v = original.call(pos, fetcher);
    fogTickKey = fogTicks;
    fogTickLevel = ref(fogTickLevel, level);
    fogTickManager = ref(fogTickManager, manager);
    fogTickBrightness = b;
    fogTickValue = v;
    if (!fogTickAnnounced) {
      fogTickAnnounced = true;
      LOGGER.info("Bons and Furious: vanilla_fog_color_sample_tick_memo applies (the fog colour's biome blend is sampled once per client tick)");
    }
    return v;
  }

  /**
   * The existing reference is kept when it already points at the same object, so refilling for the
   * same level or manager allocates no new WeakReference.
   */
  private static WeakReference<Object> ref(WeakReference<Object> old, Object now) {
    return old.get() == now ? old : new WeakReference<Object>(now);
  }

  private static boolean onRenderThread() {
    return RenderSystem.isOnRenderThread();
  }

  /** Drops all memos. {@link #renderThread} persists. */
  public static void reset() {
    memoFrame = -1;
    memoLevel = null;
    memoManager = null;
    memoValue = null;
    skyTickKey = -1L;
    skyTickLevel = skyTickManager = NONE;
    skyTickValue = null;
    fogTickKey = -1L;
    fogTickLevel = fogTickManager = NONE;
    fogTickValue = null;
  }
}
