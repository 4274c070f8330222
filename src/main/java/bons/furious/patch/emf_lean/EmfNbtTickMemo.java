package bons.furious.patch.emf_lean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import traben.entity_texture_features.features.property_reading.properties.optifine_properties.NBTProperty;
import traben.entity_texture_features.features.state.ETFEntityRenderState;

/**
 * The hot half of the {@code emf_nbt_tick_memo} pack: an {@code nbt()} property test is
 * remembered per property and entity until the client level's game time changes or the level
 * does.
 * <p>
 * Only the first thread that calls in uses the memo; every other thread calls through.
 */
public final class EmfNbtTickMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** {@code bons_and_furious.emfNbtTickMemo=false} turns this off. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.emfNbtTickMemo", "true"));

    /** Evaluate every remembered call again, serve the fresh answer, and log any mismatch. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.emfNbtTickMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Test seams: when {@code testLevel} is set, it and {@code testTick} stand in for the client level. */
    public static volatile Object testLevel;

    public static volatile long testTick;

    /** property → entity uuid → answer, for the current level and tick. */
    private static final IdentityHashMap<Object, HashMap<UUID, Boolean>> MEMO = new IdentityHashMap<>();

    /** The only thread that uses the memo. */
    private static volatile Thread owner;

    /** The level the memo answers for — owner thread only. */
    private static WeakReference<Object> level;

    private static long tick;

    /** First-use log — owner thread only. */
    private static boolean announced;

    private EmfNbtTickMemo() {
    }

    /**
     * The memo site.
     *
     * @param property the evaluated {@code nbt()} property — the memo key.
     * @param state    the entity's render state; its uuid keys the answer, and a state without a
     *                 uuid is never memoized.
     * @param update   whether the caller asked to update; such calls are never memoized.
     * @param original the wrapped test.
     * @return the remembered or freshly-evaluated answer.
     */
    public static boolean test(NBTProperty property, ETFEntityRenderState state, boolean update,
                               Operation<Boolean> original) {
        // Calls that ask to update are never memoized and never clear the memo.
        if (!enabled || update || state == null || property == null) return original.call(property, state, update);
        Thread self = Thread.currentThread();
        Thread owned = owner;
        // The first caller becomes the owner. Owner is never cleared, and the maps are not
        // thread-safe, so every other thread calls through.
        if (owned == null) {
            synchronized (EmfNbtTickMemo.class) {
                if (owner == null) owner = self;
                owned = owner;
            }
        }
        if (owned != self) return original.call(property, state, update);
        Object level;
        long tick;
        // A set test level replaces the client level and game time.
        Object fixture = testLevel;
        if (fixture != null) {
            level = fixture;
            tick = testTick;
        } else {
            Minecraft mc = Minecraft.getInstance();
            ClientLevel cl = mc == null ? null : mc.level;
            // Without a level the memo is neither read nor cleared.
            if (cl == null) return original.call(property, state, update);
            level = cl;
            tick = cl.getGameTime();
        }
        // The level is held weakly so a closed level can be collected. A collected level reads as
        // null, which never matches the live one, so the memo clears.
        if (EmfNbtTickMemo.level == null || level != EmfNbtTickMemo.level.get()) {
            MEMO.clear();
            EmfNbtTickMemo.level = new WeakReference<>(level);
            EmfNbtTickMemo.tick = tick;
        } else if (tick != EmfNbtTickMemo.tick) {
            // Any change of game time clears, backwards jumps included.
            MEMO.clear();
            EmfNbtTickMemo.tick = tick;
        }
        UUID id = state.uuid();
        if (id == null) return original.call(property, state, update);
        // Properties are keyed by identity, so two equal property objects keep separate answers.
        HashMap<UUID, Boolean> byEntity = MEMO.computeIfAbsent(property, k -> new HashMap<>());
        Boolean known = byEntity.get(id);
        if (known != null) {
            if (!SHADOW) return known;
            // Update is false here, since true returned earlier.
            boolean fresh = original.call(property, state, false);
            SHADOW_CHECKS.incrementAndGet();
            if (fresh != known) {
                long n = SHADOW_MISMATCHES.incrementAndGet();
                if (n <= 20)
                    LOGGER.warn("Bons and Furious: emf_nbt_tick_memo shadow: an nbt() result changed within tick {} for entity {} (remembered {}, now {})", tick, id, known, fresh);
            }
            // Under shadow the fresh answer is served, but the remembered one stays for the rest
            // of the tick.
            return fresh;
        }
        boolean result = original.call(property, state, false);
        // The first answer of the tick is the one served until the tick or level changes.
        byEntity.put(id, result);
        // Announced once, at the first remembered answer.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: emf_nbt_tick_memo applies (EMF nbt() animation conditions are evaluated once per client tick per mob){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        return result;
    }
}
