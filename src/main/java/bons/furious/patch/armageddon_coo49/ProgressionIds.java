/*
 * Memoizes four lookups behind wrapped calls: string to id, id to item tag key, registry and id to
 * tag key, and id to its string. Each public method calls the wrapped original on a miss, keeps a
 * non-null answer while its map is under the cap, and on later hits returns the kept object and
 * counts it in KEPT. With SHADOW set, a hit still calls the original, compares the two, logs any
 * difference and returns the original's answer, so kept values are only checked, never served.
 * enabled is read on every call, so turning it off sends later calls straight to the original.
 */
package bons.furious.patch.armageddon_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Armageddon's progression gates reuse the ids, tag keys and id strings
 * they build, instead of constructing them again on every call.
 */
public final class ProgressionIds {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.armageddonProgressionIdMemo", "true"));

    /** When set, a kept answer is compared with a fresh call to the original,
     *  and the original's answer is returned. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.armageddonProgressionIdMemo.shadow");
    /**
     * How many hits were checked in shadow mode, and how many of those disagreed with the
     * original.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Cap per map; once reached, new answers are no longer kept. */
    public static final int LIMIT = 4096;

    /**
     * Hits served from a map without calling the original; shadow-mode hits are not counted here.
     */
    public static final AtomicLong KEPT = new AtomicLong();

    private static final ConcurrentHashMap<String, ResourceLocation> IDS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ResourceLocation, TagKey<?>> ITEM_TAGS = new ConcurrentHashMap<>();
    /**
     * One inner map per registry key, so the same id under two registries keeps two separate tag
     * keys.
     */
    private static final ConcurrentHashMap<ResourceKey<?>, ConcurrentHashMap<ResourceLocation, TagKey<?>>> TAGS
            = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ResourceLocation, String> STRINGS = new ConcurrentHashMap<>();

    private static volatile boolean announced;

    private ProgressionIds() {
    }

    /**
     * Called after each store from any of the four maps, so it logs on the first answer kept.
     */
    private static void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: {} applies (Armageddon's progression gates reuse their ids, tag keys and id strings){}",
                "armageddon_progression_id_memo", (SHADOW ? " (SHADOW MODE: every kept answer is compared with the original's)" : ""));
    }

    private static void mismatch(String what) {
        // Every mismatch is counted, but only the first 20 are logged, so a disagreement that
        // repeats on every call cannot flood the log.
        long n = SHADOW_MISMATCHES.incrementAndGet();
        if (n <= 20) {
            LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: {}",
                    "armageddon_progression_id_memo", n, what);
        }
    }

    /** Only a plain ResourceLocation, not a subclass, is kept or used as a key. */
    private static boolean plain(ResourceLocation id) {
        return id != null && id.getClass() == ResourceLocation.class;
    }

    public static ResourceLocation parse(String id, Operation<ResourceLocation> original) {
        // A null id goes to the original because ConcurrentHashMap accepts no null keys.
        if (!enabled || id == null) return original.call(id);
        var kept = IDS.get(id);
        if (kept == null) {
            ResourceLocation fresh = original.call(id);
            // plain(fresh) also rejects a null answer, which the map could not hold; putIfAbsent
            // keeps whichever answer a racing thread stored first. Example:
            // parse("minecraft:stone") misses, stores and returns the answer; the next call with
            // that string returns the very same object and KEPT rises to 1.
            if (plain(fresh) && IDS.size() < LIMIT) { IDS.putIfAbsent(id, fresh); announce(); }
            return fresh;
        }
        if (SHADOW) {
            ResourceLocation fresh = original.call(id);
            SHADOW_CHECKS.incrementAndGet();
            // A subclass answer also counts as a mismatch, since only plain ids are ever kept.
            if (!kept.equals(fresh) || fresh.getClass() != ResourceLocation.class) {
                mismatch("parse \"" + id + "\": kept " + kept + ", original " + fresh);
            }
            return fresh;
        }
        KEPT.incrementAndGet();
        return kept;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static TagKey itemTag(ResourceLocation id, Operation<TagKey> original) {
        // Null or subclassed ids bypass the map, so every key uses ResourceLocation's own equals
        // and hashCode.
        if (!enabled || !plain(id)) return original.call(id);
        var kept = ITEM_TAGS.get(id);
        if (kept == null) {
            TagKey fresh = original.call(id);
            if (fresh != null && ITEM_TAGS.size() < LIMIT) { ITEM_TAGS.putIfAbsent(id, fresh); announce(); }
            return fresh;
        }
        if (SHADOW) {
            TagKey fresh = original.call(id);
            SHADOW_CHECKS.incrementAndGet();
            // Compared by identity, not equals, so an equal but separately built tag key from the
            // original is still reported.
            if (fresh != kept) {
                mismatch("ItemTags.create " + id + ": kept " + kept + " (" + System.identityHashCode(kept) + "), original "
                        + fresh + " (" + System.identityHashCode(fresh) + ")");
            }
            return fresh;
        }
        KEPT.incrementAndGet();
        return kept;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static TagKey tag(ResourceKey registry, ResourceLocation id, Operation<TagKey> original) {
        // A null registry cannot be an outer key, so it goes to the original.
        if (!enabled || registry == null || !plain(id)) return original.call(registry, id);
        var byId = TAGS.get(registry);
        var kept = byId == null ? null : byId.get(id);
        if (kept == null) {
            TagKey fresh = original.call(registry, id);
            // At most 64 registries get an inner map; once 64 are present, misses are no longer
            // kept for any registry, even one already mapped, because this check guards the whole
            // store.
            if (fresh != null && TAGS.size() < 64) {
                var m = TAGS.computeIfAbsent(registry, k -> new ConcurrentHashMap<>());
                if (m.size() < LIMIT) { m.putIfAbsent(id, fresh); announce(); }
            }
            return fresh;
        }
        if (SHADOW) {
            TagKey fresh = original.call(registry, id);
            SHADOW_CHECKS.incrementAndGet();
            if (fresh != kept) mismatch("TagKey.create " + registry + " " + id + ": kept " + kept + ", original " + fresh);
            return fresh;
        }
        KEPT.incrementAndGet();
        return kept;
    }

    public static String idString(ResourceLocation id, Operation<String> original) {
        if (!enabled || !plain(id)) return original.call(id);
        var kept = STRINGS.get(id);
        if (kept == null) {
            String fresh = original.call(id);
            if (fresh != null && STRINGS.size() < LIMIT) { STRINGS.putIfAbsent(id, fresh); announce(); }
            return fresh;
        }
        if (SHADOW) {
            String fresh = original.call(id);
            SHADOW_CHECKS.incrementAndGet();
            // String answers are compared by equals, unlike the tag keys, which are compared by
            // identity.
            if (!kept.equals(fresh)) mismatch("toString " + id + ": kept \"" + kept + "\", original \"" + fresh + "\"");
            return fresh;
        }
        KEPT.incrementAndGet();
        return kept;
    }

    /** Entry counts: ids, item tags, tags over all registries, id strings. */
    public static int[] sizes() {
        int tags = 0;
        // Sums the inner maps while they may still change, so the four counts are not one
        // consistent snapshot.
        for (var m : TAGS.values()) tags += m.size();
        return new int[] { IDS.size(), ITEM_TAGS.size(), tags, STRINGS.size() };
    }

    /** Forgets everything kept. */
    public static void clear() {
        // Only cached answers go; the counters, the announce flag and the shadow setting stay as
        // they were.
        IDS.clear();
        ITEM_TAGS.clear();
        TAGS.clear();
        STRINGS.clear();
    }
}
