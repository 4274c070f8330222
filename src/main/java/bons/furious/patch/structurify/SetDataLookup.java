package bons.furious.patch.structurify;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lookups into Structurify's structure-set data map.
 *
 * <p>With the index on, a plain (natural-order) {@code TreeMap} with {@code String} keys, or the shared empty map, is
 * copied once into a {@code HashMap} and later lookups are answered from that copy. The index is rebuilt when the source
 * map's identity or size changes. A map that cannot be indexed is remembered and answered directly. With the index off,
 * a {@code containsKey} followed by a {@code get} for the same map and key reuses the value found by the first call.</p>
 *
 * <p>Off: {@code -Dbons_and_furious.structurifySetDataLookup=false}; index off:
 * {@code -Dbons_and_furious.structurifySetDataIndex=false}. The {@code .shadow} property compares every index answer
 * with the map's own answer.</p>
 */
public final class SetDataLookup {

    /** Off: {@code -Dbons_and_furious.structurifySetDataLookup=false}. */
    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.structurifySetDataLookup", "true"));
    /** Per-set value index, see the class comment. Off: {@code -Dbons_and_furious.structurifySetDataIndex=false}. */
    public static volatile boolean indexEnabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.structurifySetDataIndex", "true"));

    /** {@code -Dbons_and_furious.structurifySetDataIndex.shadow=true}: compare with the map on every indexed read, count mismatches. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.structurifySetDataIndex.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private SetDataLookup() {}

    /** One-deep recycling between {@link #containsKey} and {@link #get}. */
    private static final class Last {
        Map<?, ?> map;
        Object key;
        Object value;
    }

    /**
     * Per-thread, so one thread's containsKey never hands its value to another thread's get. A
     * value is reused only for the same map and key instance.
     */
    private static final ThreadLocal<Last> LAST = ThreadLocal.withInitial(Last::new);

    /** The shared immutable empty map, which may be indexed like a plain TreeMap. */
    private static final Map<?, ?> EMPTY_MAP = Collections.emptyMap();

    private static final class Index {
        final Map<?, ?> source;
        final int size;
        final HashMap<Object, Object> table;

        Index(Map<?, ?> source, int size, HashMap<Object, Object> table) {
            this.source = source;
            this.size = size;
            this.table = table;
        }
    }

    private static volatile Index index;
    // The source we refused (not a plain TreeMap, or non-String keys), so it is answered directly from then on.
    private static volatile Map<?, ?> notIndexable;
    private static volatile boolean announced;

    public static boolean containsKey(final Map<?, ?> map, final Object key) {
        if (!enabled) {
            return map.containsKey(key);
        }
        if (indexEnabled) {
            // A key mapped to null counts as absent.
            return lookup(map, key) != null;
        }
        final Object value = map.get(key);
        final Last l = LAST.get();
        if (value == null) {
            // Clearing on a miss keeps a later get for this key from returning a value left by an
            // earlier hit.
            l.map = null;
            l.key = null;
            return false;
        }
        l.map = map;
        l.key = key;
        l.value = value;
        return true;
    }

    public static Object get(final Map<?, ?> map, final Object key) {
        if (enabled && indexEnabled) {
            return lookup(map, key);
        }
        final Last l = LAST.get();
        // Map and key are compared by identity, so an equal but distinct key goes to the map. A
        // remembered value is returned once; the fields are cleared and a second get reads the
        // map.
        if (l.map == map && l.key == key) {
            final Object v = l.value;
            l.map = null;
            l.key = null;
            l.value = null;
            return v;
        }
        return map.get(key);
    }

    /** Indexed lookup, falling straight back to the map when it cannot be indexed. */
    static Object lookup(final Map<?, ?> map, final Object key) {
        Index ix = index;
        // Only identity and size are compared, so a rebuild happens when a different map arrives
        // or its entry count changes.
        if (ix == null || ix.source != map || ix.size != map.size()) {
            // Only the most recently refused map is remembered, so it is answered without another
            // build attempt. Refusing a new map replaces it.
            if (notIndexable == map) {
                return map.get(key);
            }
            ix = build(map);
            if (ix == null) {
                return map.get(key);
            }
        }
        // A missing key and a key mapped to null both come back as null.
        final Object v = ix.table.get(key);
        if (SHADOW) {
            shadow(map, key, v);
        }
        return v;
    }

    private static Index build(final Map<?, ?> map) {
        // The exact-class check excludes TreeMap subclasses. A null comparator means natural
        // order.
        final boolean plainTree = map.getClass() == TreeMap.class && ((TreeMap<?, ?>) map).comparator() == null;
        if (!plainTree && map != EMPTY_MAP) {
            // Only natural-order TreeMaps and the empty map are indexed.
            notIndexable = map;
            return null;
        }
        final int size = map.size();
        // Presized so filling never rehashes: 100 entries give 100 / 0.75 + 1 = 134. Never below
        // 16.
        final HashMap<Object, Object> table = new HashMap<>(Math.max(16, (int) (size / 0.75F) + 1));
        try {
            for (final Map.Entry<?, ?> e : map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    // Only String-keyed maps are indexed.
                    notIndexable = map;
                    return null;
                }
                // a present-null value must resurface as null, which is exactly what this table returns for a miss
                table.put(e.getKey(), e.getValue());
            }
        } catch (RuntimeException concurrentModification) {
            // A racing mutation mid-build leaves a partial table; do not use it.
            return null;
        }
        // A mismatch means the map grew or shrank during the walk.
        if (table.size() != size || map.size() != size) {
            // the map changed under the walk - an index taken from this cannot serve a lookup
            return null;
        }
        final Index ix = new Index(map, size, table);
        // Only one index is held at a time, so lookups alternating between two maps rebuild on
        // every switch.
        index = ix;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: structurify_set_data_single_lookup: structure-set settings answered from a hash index ({} sets)", size);
        }
        return ix;
    }

    private static void shadow(final Map<?, ?> map, final Object key, final Object v) {
        SHADOW_CHECKS.incrementAndGet();
        final Object real = map.get(key);
        // The index and map values are compared by reference. Every mismatch is counted, but only
        // the first 20 are logged.
        if (real != v && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: structurify_set_data_single_lookup SHADOW: set {} answered {} by the index, {} by the map", key, v, real);
        }
    }
}
