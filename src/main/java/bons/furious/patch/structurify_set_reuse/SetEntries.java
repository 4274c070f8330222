package bons.furious.patch.structurify_set_reuse;

import com.google.common.collect.ImmutableList;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Handler memo for Structurify's structure set entries: reuses the replacement
 * list handed out for an incoming list, matched by identity, with an optional
 * shadow verification mode.
 */
public final class SetEntries {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Per-layer kill switch, read from a system property. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.structurifySetEntriesReuse", "true"));

    /** Cross-check every reuse candidate against the handler's own answer. */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.structurifySetEntriesReuse.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    /**
     * A kept run: the incoming list, the replacement the handler returned for it,
     * and whether the incoming list is immutable.
     */
    public record Seen(List<?> original, List<?> answer, boolean immutable) {
    }

    /**
     * Records a kept run. Only immutable incoming lists qualify for reuse: a
     * mutable one could change between the two calls.
     */
    public static Seen seen(List<?> original, List<?> answer) {
        return new Seen(original, answer, immutable(original));
    }

    /**
     * Null is never immutable. Guava's ImmutableList is matched by type, and the JDK's
     * List.of/copyOf lists are matched by their class name prefix.
     */
    static boolean immutable(List<?> list) {
        // Guava's ImmutableList is not one of java.util.ImmutableCollections' classes
        return list instanceof ImmutableList
                || list != null && (list.getClass().getName().startsWith("java.util.ImmutableCollections$"));
    }

    /**
     * The reused replacement, or null when the call must run the handler (off,
     * unseen, mutable, or shadow mode - which always runs the handler and compares
     * afterwards). The hit requires the replacement Structurify gave this very
     * incoming list.
     */
    public static List<?> reuse(Seen seen, List<?> original, List<?> structurifyAnswer) {
        // A hit needs every one of these: a kept run from an immutable list, this very incoming
        // list (identity), and Structurify's replacement being the kept one (identity). A null
        // replacement never hits.
        if (!enabled || seen == null || !seen.immutable || seen.original != original
                || seen.answer != structurifyAnswer || structurifyAnswer == null) {
            return null;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: structurify_set_entries_reuse applies "
                    + "(structure set entries reused without copying and comparing the list)"
                    + (SHADOW ? " - shadow verification on" : ""));
        }
        if (SHADOW) {
            // Thread-local, so only the compare in shadow(...) on this same thread sees the kept
            // answer.
            EXPECTED.set(seen.answer);
            return null; // run the full handler, compare in shadow(...)
        }
        return seen.answer;
    }

    /** The reused answer for the current shadowed call, compared in {@link #shadow}. */
    private static final ThreadLocal<List<?>> EXPECTED = new ThreadLocal<>();

    /** Compares the handler's answer with the reused one; no-op outside shadow mode. */
    public static void shadow(List<?> answer) {
        if (!SHADOW) {
            return;
        }
        List<?> expected = EXPECTED.get();
        if (expected == null) {
            return; // this call was not a candidate (or reuse was off)
        }
        // Cleared before comparing, so a later non-candidate call on this thread is not checked
        // against a stale list.
        EXPECTED.remove();
        SHADOW_CHECKS.incrementAndGet();
        // Identity, not equals: the check is whether the handler returned the very same list
        // object.
        if (expected != answer) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting.
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: structurify_set_entries_reuse shadow mismatch"
                        + " #{}: the handler gave another list than the kept one", m);
            }
        }
    }

    private SetEntries() {
    }
}
