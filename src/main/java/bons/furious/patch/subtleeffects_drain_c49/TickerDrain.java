package bons.furious.patch.subtleeffects_drain_c49;

import bons.furious.guard.Declared;

import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/* Removes every queued ticker from the ticker list in a single removeIf pass instead of one
   List.remove scan per ticker. Enabled by default; disable with
   -Dbons_and_furious.subtleeffectsTickerRemovalDrain=false. Shadow mode
   (-Dbons_and_furious.subtleeffectsTickerRemovalDrain.shadow=true) also computes the per-ticker
   result on a copy and counts disagreements. */

public final class TickerDrain {
    private TickerDrain() {}

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.subtleeffectsTickerRemovalDrain", "true"));

    // Shadow verification (off by default): compare the pass against the per-ticker removal.
    public static final boolean SHADOW =
        Boolean.getBoolean("bons_and_furious.subtleeffectsTickerRemovalDrain.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    // Smallest queue size for which the pass is used.
    public static final int MIN_BATCH = 32;

    // Number of passes performed.
    public static long passes;

    public static final Consumer<Object> DONE = t -> {};

    // Takes exactly the tickers marked for this pass.
    private static final Predicate<Object> TAKE = e -> e instanceof SeTickerFlag f && f.bons$seDrainC49Take();

    private static volatile boolean announced;

    /**
     * Removes every ticker in {@code queue} from {@code tickers} in one pass. Returns false, touching
     * nothing, when the lists or the queued tickers do not meet the conditions checked here.
     */
    public static boolean drain(List<?> tickers, List<?> queue) {
        if (queue.size() < MIN_BATCH
            || tickers.getClass() != ArrayList.class
            || queue.getClass() != ArrayList.class
            || tickers == queue) return false;
        Object[] q = queue.toArray();

        // Every queued ticker must carry the flags and use Object's equals, so that removal by
        // flag matches removal by equals. The verdict is memoized per class.
        Class<?> last = null;
        for (Object t : q) {
            if (!(t instanceof SeTickerFlag)) return false;
            Class<?> c = t.getClass();
            if (c != last) {
                if (!PLAIN.get(c)) return false;
                last = c;
            }
        }

        List<Object> expected = SHADOW ? stockCopy(tickers, q) : null;
        for (Object t : q) ((SeTickerFlag) t).bons$seDrainC49Queue();
        try {
            tickers.removeIf(TAKE);
        } finally {
            // Clear the marks on every exit path.
            for (Object t : q) ((SeTickerFlag) t).bons$seDrainC49Clear();
        }
        passes++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: subtleeffects_ticker_removal_drain applies (Subtle Effects removes finished tickers in one pass){}",
                SHADOW ? " - shadow verification on" : "");
        }
        if (expected != null) shadow(expected, (List) tickers);
        return true;
    }

    private static List<Object> stockCopy(List<?> tickers, Object[] queue) {
        List<Object> copy = new ArrayList<>(tickers);
        for (Object t : queue) copy.remove(t);
        return copy;
    }

    private static void shadow(List<Object> expected, List<Object> ours) {
        SHADOW_CHECKS.incrementAndGet();
        boolean same = expected.size() == ours.size();
        for (int i = 0; same && i < expected.size(); i++) same = expected.get(i) == ours.get(i);
        if (!same) {
            long m = SHADOW_MISMATCHES.incrementAndGet();
            if (m <= 20) LOGGER.warn("Bons and Furious: subtleeffects_ticker_removal_drain shadow mismatch #{}: stock keeps {} tickers, the pass {}",
                m, expected.size(), ours.size());
        }
    }

    // Whether a class inherits Object's equals(Object).
    private static final ClassValue<Boolean> PLAIN = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            return Declared.inherits(type, Object.class, "equals", MethodType.methodType(boolean.class, Object.class));
        }
    };
}
