package bons.furious.patch.fancymenu_identity_c49;

import de.keksuccino.fancymenu.customization.ScreenCustomization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pure logic behind the mixins in this package. [FURIOUS]
 *
 * <p>Keeps FancyMenu's screen identification answers while they cannot change: which of
 * FancyMenu's own blacklist rules matches a screen class path, the reverse index of the universal
 * screen identifier map, and successful non-initializing class lookups.
 */
public final class ScreenIdentityMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** The rollback hook; read on every blacklist query. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.fancymenuScreenIdentityMemo", "true"));

    private ScreenIdentityMemo() {}

    /** Logs once that one of the memos applies. */
    private static volatile boolean announced;
    private static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: fancymenu_screen_identity_memo applies (FancyMenu's screen identification answers are kept while they cannot change)");
        }
    }

    /** Per screen class path, the index of the first of FancyMenu's own rules that blacklists the
     *  screen, or -1 when none does. Bounded by {@link #CAP}. */
    static final int CAP = 4096;
    /**
     * Values are -1 or an index into the rules list, and are only meaningful for the current rule
     * snapshot.
     */
    private static final ConcurrentHashMap<String, Integer> FIRST_OWN = new ConcurrentHashMap<>();

    /** Which rules belong to FancyMenu itself, valid while the list size is unchanged. A null
     *  rule makes the snapshot unusable, and the original method answers. */
    private record Rules(int size, boolean[] own, boolean foreign, boolean usable) {}
    private static volatile Rules rules;

    /**
     * FancyMenu's {@code isScreenBlacklisted(String, List)}, or null for the original behavior.
     *
     * <p>The first of FancyMenu's own matching rules is memoized per screen class path. Other
     * rules before that index, or all of them when no own rule matches, are still asked in list
     * order on every call.
     */
    public static Boolean blacklisted(String screenClassPath, List<ScreenCustomization.ScreenBlacklistRule> list) {
        if (!enabled || screenClassPath == null) return null;
        Rules r = rules;
        // The snapshot is rebuilt only when the list size changes. A same-size replacement is
        // picked up through rulesChanged(). Stored indices refer to the old list, so they are
        // cleared too.
        if (r == null || r.size != list.size()) {
            FIRST_OWN.clear();
            rules = r = sort(list);
        }
        // A null rule anywhere sends every call to the original method.
        if (!r.usable) return null;
        Integer kept = FIRST_OWN.get(screenClassPath);
        int first;
        if (kept == null) {
            first = -1;
            for (int i = 0; i < r.size; i++) {
                if (r.own[i] && list.get(i).isScreenBlacklisted(screenClassPath)) { first = i; break; }
            }
            // Past CAP, new paths are still answered correctly, but they are walked on every call.
            if (FIRST_OWN.size() < CAP) { FIRST_OWN.put(screenClassPath, first); announce(); }
        } else first = kept;
        // Foreign rules are never memoized. Once an own rule matches, the answer is true anyway,
        // so only the foreign rules before it are asked.
        if (r.foreign) {
            for (int i = 0, end = first < 0 ? r.size : first; i < end; i++) {
                if (r.own[i]) continue;
                if (list.get(i).isScreenBlacklisted(screenClassPath)) return Boolean.TRUE;
            }
        }
        // For example, first = 2 gives true, and -1 with no foreign match gives false.
        return first >= 0;
    }

    /** FancyMenu's own rules are recognized by their class nest. */
    private static Rules sort(List<ScreenCustomization.ScreenBlacklistRule> list) {
        int n = list.size();
        boolean[] own = new boolean[n];
        boolean foreign = false;
        for (int i = 0; i < n; i++) {
            ScreenCustomization.ScreenBlacklistRule rule = list.get(i);
            // A null rule stops the scan and marks the snapshot unusable.
            if (rule == null) return new Rules(n, own, true, false);
            // Classes declared inside ScreenCustomization share it as nest host.
            own[i] = rule.getClass().getNestHost() == ScreenCustomization.class;
            foreign |= !own[i];
        }
        return new Rules(n, own, foreign, true);
    }

    /** Drops the rule snapshot and the memo. */
    public static void rulesChanged() { rules = null; FIRST_OWN.clear(); }

    /** Returned when the caller should run the original method; compared by identity. */
    public static final String ORIGINAL = new String("run the original method");

    /** Calls answered by the original walk after a change before the reverse index is built. */
    static final int WALKS_BEFORE_INDEX = 8;
    private static volatile Map<String, String> reverse;
    private static volatile int walksSinceChange;

    /** Calls left to the original walk, and reverse index builds. */
    public static long universalWalks, universalBuilds;

    /**
     * The universal identifier for a screen class path: the path itself when it is a key of the
     * map, otherwise the first key mapped to it in the map's iteration order. Returns
     * {@link #ORIGINAL} while the index is not built yet.
     */
    public static String universalFor(String screenClassPath, Map<String, String> universal) {
        Map<String, String> index = reverse;
        if (index == null) {
            // After each change, 8 calls go to the original walk, and the index is built on the
            // ninth.
            if (walksSinceChange < WALKS_BEFORE_INDEX) { walksSinceChange++; universalWalks++; return ORIGINAL; }
            HashMap<String, String> built = new HashMap<>();
            // putIfAbsent keeps the first key per value in iteration order. Later keys with the
            // same value are not indexed.
            for (Map.Entry<String, String> e : universal.entrySet()) built.putIfAbsent(e.getValue(), e.getKey());
            index = built; reverse = built; universalBuilds++;
            announce();
        }
        // A path that is itself a key wins, checked against the live map. The result is null when
        // neither lookup finds it.
        if (universal.containsKey(screenClassPath)) return screenClassPath;
        return index.get(screenClassPath);
    }

    /** Drops the reverse index; the next calls walk the map again. */
    public static void universalChanged() { reverse = null; walksSinceChange = 0; }

    private static final ConcurrentHashMap<String, Class<?>> FOUND = new ConcurrentHashMap<>();
    private static volatile ClassLoader foundLoader;

    /**
     * {@code Class.forName}, keeping successful {@code initialize=false} lookups for the first
     * loader seen. Failures, initializing lookups and other loaders go the original way.
     */
    public static Class<?> forName(String name, boolean initialize, ClassLoader loader) throws ClassNotFoundException {
        // Initializing lookups always run Class.forName, so their initialization is never skipped.
        if (!enabled || name == null || initialize) return Class.forName(name, initialize, loader);
        if (loader == foundLoader) {
            Class<?> kept = FOUND.get(name);
            if (kept != null) return kept;
        }
        Class<?> found = Class.forName(name, false, loader);
        // Failed lookups throw before this point, so only found classes are kept.
        synchronized (FOUND) {
            if (foundLoader == null) foundLoader = loader;
            // Past CAP, lookups still succeed but are not kept. For each name, the first class found
            // stays.
            if (loader == foundLoader && FOUND.size() < CAP) FOUND.putIfAbsent(name, found);
        }
        return found;
    }
}
