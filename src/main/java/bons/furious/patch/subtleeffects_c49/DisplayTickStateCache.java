package bons.furious.patch.subtleeffects_c49;

import it.unimi.dsi.fastutil.objects.Reference2ByteOpenHashMap;

import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subtle Effects display tick: special block effects and chest checks for
 * repeated block states. Whether any special-effect predicate matches a block
 * state is memoized per state on the owning thread; chest checks are skipped
 * for states without a block entity.
 */
public final class DisplayTickStateCache {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.subtleeffectsDisplayTickStateCache", "true"));

    /** Bounds the memo. */
    private static final int LIMIT = 65536;

    /**
     * Per-state memo, read and written only by the owner thread. Values: 0 absent (getByte's
     * default), 1 no predicate matches, 2 at least one does.
     */
    private static final Reference2ByteOpenHashMap<BlockState> SPECIAL = new Reference2ByteOpenHashMap<>();
    private static Thread owner;
    private static BlockState current;
    private static volatile int generation;
    private static int seenGeneration;
    private static volatile boolean announced;
    public static long walksSkipped;
    public static long chestsSkipped;

    private DisplayTickStateCache() {
    }

    /** Drops every memoized answer at the next lookup. */
    public static void invalidate() {
        // Any thread may bump this. The owner clears the memo at its next noSpecial.
        generation++;
    }

    /** Sets the state the next {@link #noSpecial} call checks. */
    public static void state(BlockState state) {
        Thread t = Thread.currentThread();
        if (owner == null) {
            synchronized (DisplayTickStateCache.class) {
                if (owner == null) {
                    owner = t;
                }
            }
        }
        if (owner == t) {
            current = state;
        }
    }

    /**
     * True when no special block effect predicate in {@code map} matches the
     * state set by {@link #state}; otherwise false and the provider walk runs.
     * The first check of a state tests the predicates for real and the memo
     * records the answer.
     */
    public static boolean noSpecial(Map<?, ?> map) {
        Thread t = Thread.currentThread();
        // The first thread to call state() owns the memo, and owner is never reset. Other threads
        // always run the provider walk and never touch the pending state.
        if (owner != t) {
                return false;
            }
        BlockState state = current;
        // The state is consumed here, so a noSpecial call without a fresh state() answers false.
        current = null;
        if (!enabled || state == null) {
                return false;
            }
        int gen = generation;
        if (gen != seenGeneration) {
                SPECIAL.clear();
                seenGeneration = gen;
            }
        byte known = SPECIAL.getByte(state);
        if (known == 0) {
                known = 1; // 1: no predicate matches, 2: at least one does
                for (Iterator<?> it = map.keySet().iterator(); it.hasNext(); ) {
                    @SuppressWarnings("unchecked")
                    Predicate<BlockState> test = (Predicate<BlockState>) it.next();
                    if (test.test(state)) {
                        known = 2;
                        break;
                    }
                }
                // Once LIMIT states are stored, new states are still answered but no longer
                // recorded.
                if (SPECIAL.size() < LIMIT) {
                    SPECIAL.put(state, known);
            }
            }
        if (known == 1) {
            walksSkipped++;
            if (!announced) {
                announce();
            }
            return true;
        }
        return false;
    }

    /** True when the state carries no block entity, so the chest checks can be skipped. */
    public static boolean noChest(BlockState state) {
        // A state with a block entity keeps the chest checks.
        if (!enabled || state.hasBlockEntity()) {
            return false;
        }
        chestsSkipped++;
        return true;
    }

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: subtleeffects_display_tick_state_cache applies (Subtle"
                + " Effects' special block effects are planned per block state; chest checks skip"
                + " blocks without block entities)");
    }
}
