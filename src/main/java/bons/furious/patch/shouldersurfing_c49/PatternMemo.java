package bons.furious.patch.shouldersurfing_c49;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Memoizes Shoulder Surfing's compiled regular expressions, keyed by the expression
 * text. {@code ConcurrentHashMap} because compiling may happen off the client thread,
 * and {@code Pattern} is thread-safe. Compile failures are remembered too and thrown
 * again.
 */
public final class PatternMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.shouldersurfingItemPatternMemo", "true"));

    /** Never grow without bound: at most this many expressions are remembered, the rest
     *  compile like stock. */
    static final int CAP = 1024;

    private static final ConcurrentHashMap<String, Object> MEMO = new ConcurrentHashMap<>();

    private static volatile boolean announced;

    /** Once the table fills, give up on it and compile like stock for the rest of the run. */
    public static volatile boolean full;

    private PatternMemo() {
    }

    public static Pattern compile(final String expression) {

        if (!enabled || expression == null || full) {

            return Pattern.compile(expression);
        }

        final Object kept = MEMO.get(expression);

        if (kept instanceof Pattern pattern) {

            return pattern;
        }

        if (kept instanceof RuntimeException failure) {

            throw failure;
        }

        final Pattern compiled;

        try {

            compiled = Pattern.compile(expression);

        } catch (final RuntimeException failure) {

            remember(expression, failure);
            throw failure;
        }

        remember(expression, compiled);
        return compiled;
    }

    private static void remember(final String expression, final Object answer) {

        if (MEMO.size() >= CAP) {

            full = true;
            return;
        }

        MEMO.putIfAbsent(expression, answer);

        if (!announced) {

            announced = true;
            LOGGER.info("Bons and Furious: shouldersurfing_item_pattern_memo applies (Shoulder Surfing's configured expressions are compiled once)");
        }
    }
}
