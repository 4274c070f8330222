package bons.furious.patch.subtleeffects;

import bons.pure.config.PureConfig;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subtle Effects: one biome lookup per display-tick sample instead of one per
 * effect.
 *
 * <p>The biome effects of one sampled position repeat the same
 * {@code level.getBiome(pos)} query; this returns the previous answer for the
 * same level and position object and defers to the lookup otherwise.
 *
 * <h3>Layers</h3>
 * <ul>
 *   <li>the memo of the last level, position and biome, kept for the owning
 *   thread only;</li>
 *   <li>with {@code vanilla_animate_tick_uniform_biome} on, the lookup itself
 *   goes through {@code bons.furious.patch.vanilla.AnimateTickBiome.biome};</li>
 *   <li>the memo is dropped on client {@code LevelEvent.Unload}, with the
 *   listener registered on the first memo write.</li>
 * </ul>
 */
public final class DisplayTickBiomes {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.subtleeffectsDisplayTickBiomeReuse", "true"));

    /** Cross-check the reused biome against {@code level.getBiome} on every call. */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.subtleeffectsDisplayTickBiomeReuse.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static long reused;
    /** Lookups answered through the uniform layer's helper. */
    public static long uniform;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static final MethodHandle UNIFORM = uniformHelper();

    /** -1 unknown, else 0/1 for vanilla_animate_tick_uniform_biome. */
    private static volatile int layer = -1;

    /**
     * The thread that owns the memo, claimed on first use. Lookups from any
     * other thread skip the memo.
     */
    private static volatile Thread owner;

    /** layer == 1 iff the uniform layer is on and reachable. */
    private static boolean layerOn() {
        // The layer is resolved once and then read from the volatile field. Two threads racing
        // here compute the same answer.
        int l = layer;
        if (l < 0) {
            boolean on;
            try {
                on = UNIFORM != null
                        && PureConfig.isEnabled("vanilla_animate_tick_uniform_biome");
            } catch (Throwable t) {
                on = false;
            }
            layer = l = on ? 1 : 0;
        }
        return l == 1;
    }

    private static MethodHandle uniformHelper() {
        try {
            Class<?> c = Class.forName("bons.furious.patch.vanilla.AnimateTickBiome", true,
                    DisplayTickBiomes.class.getClassLoader());
            // publicLookup only reaches a public class and method. The signature must be exactly
            // (ClientLevel, BlockPos) returning Holder.
            return MethodHandles.publicLookup().findStatic(c, "biome",
                    MethodType.methodType(Holder.class, ClientLevel.class, BlockPos.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            LOGGER.warn("Bons and Furious: subtleeffects_display_tick_biome_reuse cannot reach"
                    + " vanilla_animate_tick_uniform_biome's helper ({}); first lookups use level.getBiome",
                    e.toString());
            return null;
        }
    }

    /** The biome lookup, on both paths: the uniform value when the layer is on. */
    static Holder<Biome> lookup(Level level, BlockPos pos) {
        if (level instanceof ClientLevel client && layerOn()) {
            try {
                // invokeExact needs the call site to match that type exactly: a ClientLevel and a
                // BlockPos in, a Holder out.
                Holder<Biome> h = (Holder<Biome>) UNIFORM.invokeExact(client, pos);
                uniform++;
                return h;
            } catch (Throwable t) {
                // Any failure in the helper falls back to the stock lookup for this call.
                return level.getBiome(pos);
            }
        }
        return level.getBiome(pos);
    }

    private DisplayTickBiomes() {
    }

    static void onLevelUnload(LevelEvent.Unload event) {
        // Only the owner thread reads or writes the memo fields, so only it clears them.
        if (event.getLevel().isClientSide() && Thread.currentThread() == owner) {
            memoLevel = null;
            memoPos = null;
            memoBiome = null;
        }
    }

    /** Set once the level unload listener has been registered (or tried to be). */
    private static volatile boolean unloadHooked;

    private static void hookUnload() {
        if (unloadHooked) {
            return;
        }
        // Set before registering, so a failed registration is not retried on every memo write.
        unloadHooked = true;
        try {
            // LOWEST priority with receiveCanceled true, so the memo is dropped even when another
            // listener cancels the unload.
            NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    LevelEvent.Unload.class,
                    DisplayTickBiomes::onLevelUnload);
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: subtleeffects_display_tick_biome_reuse could not listen for"
                    + " level unloads ({}); a closed world's level stays in memory until the next"
                    + " world's first biome effect", t.toString());
        }
    }

    // the owner thread's last lookup: level, position (by identity) and its biome
    private static BlockPos memoPos;
    private static Level memoLevel;
    private static Holder<Biome> memoBiome;

    /** The firefly biome lookup: no memo, only the uniform layer when it is on. */
    public static Holder<Biome> firefly(Level level, BlockPos pos) {
        // Off means the stock lookup, with no counters and no announcement.
        if (!enabled) {
            return level.getBiome(pos);
        }
        if (SHADOW) {
            return shadow(level, pos, lookup(level, pos));
        }
        announce();
        return lookup(level, pos);
    }

    /**
     * Clears the memoized position on the owner thread at the start of a
     * sample and passes {@code fullBlock} through unchanged.
     */
    public static boolean begin(boolean fullBlock) {
        // Position matching is by identity, so the memo must be emptied at each sample's start.
        // Otherwise the same position object from an earlier sample would still hit.
        if (Thread.currentThread() == owner) {
            memoPos = null;
        }
        return fullBlock;
    }

    public static Holder<Biome> biomeEffects(Level level, BlockPos pos) {
        if (!enabled) {
            return level.getBiome(pos);
        }
        Thread t = Thread.currentThread();
        // the first thread to get here owns the memo; any other thread gets a plain lookup
        Thread o = owner;
        // Double-checked claim: the first thread wins, and owner is never reset afterwards.
        if (o == null) {
            synchronized (DisplayTickBiomes.class) {
                if (owner == null) {
                    owner = t;
                }
                o = owner;
            }
        }
        Holder<Biome> h;
        // A hit needs the owner thread and the same position and level objects (identity).
        if (t == o && memoPos == pos && memoLevel == level) {
            h = memoBiome;
            reused++;
        } else {
            h = lookup(level, pos);
            if (t == o) {
                // The unload listener is registered before the memo first holds a level.
                if (!unloadHooked) {
                    hookUnload();
                }
                memoLevel = level;
                memoPos = pos;
                memoBiome = h;
            }
        }
        if (SHADOW) {
            // shadow mode returns the stock answer
            return shadow(level, pos, h);
        }
        announce();
        return h;
    }

    private static Holder<Biome> shadow(Level level, BlockPos pos, Holder<Biome> ours) {
        // Shadow mode always queries getBiome and returns that answer. The memo or uniform value
        // is only compared, by identity.
        Holder<Biome> stock = level.getBiome(pos);
        SHADOW_CHECKS.incrementAndGet();
        if (stock != ours) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: subtleeffects_display_tick_biome_reuse SHADOW MISMATCH"
                        + " {}: at {} getBiome gave {}, the switch {}", n, pos, stock, ours);
            }
        }
        return stock;
    }

    private static volatile boolean announced;

    private static void announce() {
        if (!announced) {
            announced = true;
            // layerOn() may resolve the layer here for the first time.
            LOGGER.info("Bons and Furious: subtleeffects_display_tick_biome_reuse: Subtle" + " Effects' display-tick biome lookups reuse one answer per sample" + (layerOn()
                    ? " (uniform sections through vanilla_animate_tick_uniform_biome)" : ""));
        }
    }
}
