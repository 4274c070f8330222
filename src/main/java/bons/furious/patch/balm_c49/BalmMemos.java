/*
 * Holds runtime switches and memos for two Balm call sites: active-config lookups keyed by an
 * identifier computed once per config class, and block-state cache keys computed once per state by
 * Balm's original code. Each entry point receives the wrapped original as an Operation and calls
 * it whenever its switch is off or its memo has no answer yet. Optional shadow modes, fixed at
 * startup from system properties, also call the original on memo hits and count and log
 * disagreements through shared counters, but the memoized value is still what gets returned.
 */
package bons.furious.patch.balm_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.blay09.mods.balm.api.network.ConfigReflection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Backing switches and memos for the two Balm patches.
 */
public final class BalmMemos {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any property value other than "false" (case-insensitive), including an absent property,
     * turns the config memo on, and the field can be flipped at runtime.
     */
    public static volatile boolean configEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.balmConfigIdentifierMemo", "true"));

    public static final boolean CONFIG_SHADOW = Boolean.getBoolean("bons_and_furious.balmConfigIdentifierMemo.shadow");

    public static volatile boolean modelEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.balmDynamicModelStateKey", "true"));

    public static final boolean MODEL_SHADOW = Boolean.getBoolean("bons_and_furious.balmDynamicModelStateKey.shadow");

    /**
     * Both patches' shadow modes share these counters, so the totals mix config checks and
     * state-key checks.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private BalmMemos() {
    }

    private static volatile boolean configAnnounced;
    private static volatile boolean modelAnnounced;

    /**
     * Balm's config identifier, computed once per config class.
     */
    private static final ClassValue<ResourceLocation> IDENTIFIERS = new ClassValue<>() {
        @Override
        protected ResourceLocation computeValue(Class<?> type) {
            return ConfigReflection.getIdentifier(type);
        }
    };

    /**
     * Looks up the active config by the memoized identifier; falls back to the
     * original call when the memo is off or the map has no entry.
     */
    public static Object activeConfig(Map<ResourceLocation, Object> active,
                                      Class<?> type,
                                      Operation<Object> original) {
        if (!configEnabled) {
            return original.call(type);
        }
        // An absent entry sends the call to Balm's own lookup, so the memo only answers for
        // configs already present in the map.
        Object v = active.get(IDENTIFIERS.get(type));
        if (v == null) {
            return original.call(type);
        }
        if (!configAnnounced) {
            configAnnounced = true;
            LOGGER.info("Bons and Furious: balm_config_identifier_memo applies (Balm config reads skip the identifier rebuild){}", CONFIG_SHADOW ? " - shadow verification on" : "");
        }
        // Shadow mode calls the original anyway and compares its result with the memo by identity.
        if (CONFIG_SHADOW) {
            Object stock = original.call(type);
            SHADOW_CHECKS.incrementAndGet();
            if (stock != v) {
                mismatch("config " + type.getName(), stock, v);
            }
        }
        return v;
    }

    /**
     * Cache key per block state, computed once by Balm's original code. Shadow
     * mode compares by {@code equals}, since a recomputed key may be a new
     * string instance.
     */
    private static final Map<BlockState, String> STATE_KEYS = new ConcurrentHashMap<>();

    public static String stateKey(BlockState state, Operation<String> original) {
        if (!modelEnabled) {
            return original.call(state);
        }
        String s = STATE_KEYS.get(state);
        // On a miss the original runs and its result is stored, and shadow checking happens only
        // on later hits, so the first call for each state is never compared.
        if (s == null) {
            s = original.call(state);
            // First writer's instance wins when two threads compute the same key.
            String raced = STATE_KEYS.putIfAbsent(state, s);
            if (raced != null) {
                s = raced;
            }
            if (!modelAnnounced) {
                modelAnnounced = true;
                LOGGER.info("Bons and Furious: balm_dynamic_model_state_key applies (Balm's dynamic models reuse each block state's cache key){}", MODEL_SHADOW ? " - shadow verification on" : "");
            }
        } else if (MODEL_SHADOW) {
            String stock = original.call(state);
            SHADOW_CHECKS.incrementAndGet();
            if (!stock.equals(s)) {
                mismatch("state key", stock, s);
            }
        }
        return s;
    }

    private static void mismatch(String what, Object stock, Object ours) {
        // Every mismatch is counted, but only the first 20 across both patches are logged.
        long m = SHADOW_MISMATCHES.incrementAndGet();
        if (m <= 20) {
            LOGGER.warn("Bons and Furious: Balm memo shadow mismatch #{} ({}): Balm {} vs memo {}", m, what, stock, ours);
        }
    }

    /**
     * Number of block states memoized so far; nothing here removes entries, so the count only
     * grows.
     */
    public static int stateKeys() {
        return STATE_KEYS.size();
    }
}
