/*
 * Serves the per-folder listing of zipped packs from an index instead of walking every zip entry.
 * entries is the entry point and first calls standsDown, which asks Neighbours once and caches the
 * verdict. It then fetches or builds, under the holder's lock, an Index that groups non-directory
 * entries by their first three path segments. It returns the matching bucket. Every bail-out,
 * whether disabled, null arguments, a failed build, duplicate entry names or a foreign mixin,
 * returns the original enumeration. Shadow mode compares both listings but still returns the
 * original, and the counters record builds, uses, failures and mismatches.
 */
package bons.furious.patch.vanilla_zip_index;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.server.packs.PackType;

import org.slf4j.Logger;

public final class ZipListings {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * On unless the property is "false" in any letter case.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.zipPackListingIndex", "true"));
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.zipPackListingIndex.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final LongAdder BUILDS = new LongAdder();
    public static final LongAdder INDEXED = new LongAdder();
    public static final LongAdder BUILD_FAILURES = new LongAdder();
    public static final LongAdder DUPLICATE_ZIPS = new LongAdder();
    private static final Enumeration<ZipEntry> NONE = Collections.emptyEnumeration();
    /**
     * Caches the Neighbours verdict: -1 not yet checked, 0 proceed, 1 step aside.
     */
    private static volatile int standDown = -1;
    private static volatile boolean announced;

    private ZipListings() {}

    /**
     * Implemented by the pack object so each zip carries its own cached index and a lock that
     * build synchronizes on.
     */
    public interface Holder {
        Index bons$zipIndex();
        void bons$zipIndex(Index index);
        Object bons$zipIndexLock();
    }

    /**
     * A null buckets map marks a zip with duplicate entry names, so its listings fall back.
     * entries counts every entry, directories included.
     */
    public static final class Index {
        final ZipFile zip;
        final Map<String, ZipEntry[]> buckets;
        final int entries;
        Index(ZipFile zip, Map<String, ZipEntry[]> buckets, int entries) {
            this.zip = zip; this.buckets = buckets; this.entries = entries;
        }
        public int entries() { return entries; }
        public int buckets() { return buckets.size(); }
    }

    /**
     * Enumerates the shared bucket array in order without copying it and throws once it is
     * exhausted.
     */
    static final class Bucket implements Enumeration<ZipEntry> {
        private final ZipEntry[] entries; private int next;
        Bucket(ZipEntry[] entries) { this.entries = entries; }
        @Override public boolean hasMoreElements() { return next < entries.length; }
        @Override public ZipEntry nextElement() {
            if (next >= entries.length) throw new NoSuchElementException();
            return entries[next++];
        }
    }

    /**
     * Listing without a root prefix inside the zip.
     */
    public static Enumeration<? extends ZipEntry> entries(Holder holder, ZipFile zip, PackType packType,
            String namespace, String folder, Operation<Enumeration<? extends ZipEntry>> original) {
        return entries(holder, zip, packType, namespace, folder, "", original);
    }

    public static Enumeration<? extends ZipEntry> entries(Holder holder, ZipFile zip, PackType packType,
            String namespace, String folder, String rootPrefix, Operation<Enumeration<? extends ZipEntry>> original) {
        // The original enumeration is obtained first because it is the return value on every
        // fallback path.
        Enumeration<? extends ZipEntry> all = original.call(zip);
        if (!enabled || packType == null || namespace == null || folder == null || rootPrefix == null || standsDown()) return all;
        Index index = holder.bons$zipIndex();
        // Rebuilds when the cached index belongs to a different ZipFile, such as after the pack
        // reopened its zip.
        if (index == null || index.zip != zip) { index = build(holder, zip); if (index == null) return all; }
        if (index.buckets == null) return all;
        // For example, directory "assets", namespace "minecraft" and folder "textures" give
        // "assets/minecraft/textures/"; with rootPrefix "pack" this becomes
        // "pack/assets/minecraft/textures/".
        String prefix = packType.getDirectory() + "/" + namespace + "/" + folder + "/";
        if (!rootPrefix.isEmpty()) prefix = rootPrefix + "/" + prefix;
        String key = key(prefix);
        if (key == null) return all;
        ZipEntry[] bucket = index.buckets.get(key);
        if (SHADOW) { shadow(zip, prefix, bucket); return all; }
        if (!announced) { announced = true; LOGGER.info("Bons and Furious"
                + ": vanilla_zip_pack_listing_index applies (zipped resource and data packs list a folder from a per-folder index of the zip instead of walking every entry)"); }
        INDEXED.increment();
        // A folder with no entries gets the shared empty enumeration.
        return bucket == null ? NONE : new Bucket(bucket);
    }

    /**
     * Truncates a name after its third slash. "assets/minecraft/textures/block/stone.png" gives
     * "assets/minecraft/textures/", a name already ending at the third slash is returned as is,
     * and "assets/minecraft/lang.json" gives null.
     */
    static String key(String name) {
        int a = name.indexOf('/'); if (a < 0) return null;
        int b = name.indexOf('/', a + 1); if (b < 0) return null;
        int c = name.indexOf('/', b + 1); if (c < 0) return null;
        return c == name.length() - 1 ? name : name.substring(0, c + 1);
    }

    /**
     * Checks again under the lock so concurrent callers build only once per zip.
     */
    static Index build(Holder holder, ZipFile zip) {
        synchronized (holder.bons$zipIndexLock()) {
            Index current = holder.bons$zipIndex();
            if (current != null && current.zip == zip) return current;
            try {
                Map<String, List<ZipEntry>> lists = new HashMap<>();
                Set<String> names = new HashSet<>();
                boolean duplicates = false;
                int n = 0;
                Enumeration<? extends ZipEntry> e = zip.entries();
                while (e.hasMoreElements()) { ZipEntry entry = e.nextElement(); n++;
                    if (entry.isDirectory()) continue;
                    // A repeated name flags the zip, since a per-folder bucket could diverge from
                    // a full walk.
                    if (!names.add(entry.getName())) duplicates = true;
                    String key = key(entry.getName());
                    if (key != null) lists.computeIfAbsent(key, k -> new ArrayList<>()).add(entry);
                }
                Map<String, ZipEntry[]> buckets = null;
                if (duplicates) {
                    DUPLICATE_ZIPS.increment();
                    LOGGER.debug("Bons and Furious"
                            + ": vanilla_zip_pack_listing_index: {} has entries that share a name; its listings walk the zip as vanilla does", zip.getName());
                } else {
                    // Sized at twice the key count, with a floor of 16.
                    buckets = new HashMap<>(Math.max(16, lists.size() * 2));
                    // Each array keeps the zip's enumeration order.
                    for (Map.Entry<String, List<ZipEntry>> x : lists.entrySet()) buckets.put(x.getKey(), x.getValue().toArray(new ZipEntry[0]));
                }
                Index index = new Index(zip, buckets, n);
                holder.bons$zipIndex(index); BUILDS.increment();
                return index;
            } catch (RuntimeException e) {
                BUILD_FAILURES.increment();
                LOGGER.warn("Bons and Furious" + ": vanilla_zip_pack_listing_index could not index {} ({}); this listing walks the zip as vanilla does", zip.getName(), e.toString());
                return null;
            }
        }
    }

    /**
     * Filters the full walk and the bucket by the same prefix and compares the ordered name lists.
     * All mismatches are counted, but only the first 20 are logged.
     */
    static void shadow(ZipFile zip, String prefix, ZipEntry[] bucket) {
        List<String> full = new ArrayList<>();
        List<String> indexed = new ArrayList<>();
        Enumeration<? extends ZipEntry> e = zip.entries();
        while (e.hasMoreElements()) { ZipEntry entry = e.nextElement(); if (!entry.isDirectory() && entry.getName().startsWith(prefix)) full.add(entry.getName()); }
        if (bucket != null) for (ZipEntry entry : bucket) if (!entry.isDirectory() && entry.getName().startsWith(prefix)) indexed.add(entry.getName());
        SHADOW_CHECKS.incrementAndGet();
        if (!full.equals(indexed)) { long m = SHADOW_MISMATCHES.incrementAndGet();
            if (m <= 20) LOGGER.warn("Bons and Furious"
                    + ": vanilla_zip_pack_listing_index shadow mismatch #{} in {} for {}: vanilla keeps {} entries, the index {}", m, zip.getName(), prefix, full.size(), indexed.size()); }
    }

    /**
     * The first call computes and stores the verdict and logs the reason when stepping aside;
     * later calls just read the field.
     */
    static boolean standsDown() {
        int s = standDown;
        if (s < 0) {
            String why = Neighbours.whyNot(); standDown = s = why == null ? 0 : 1;
            if (why != null) LOGGER.info("Bons and Furious"
                    + ": vanilla_zip_pack_listing_index steps aside: {}; FilePackResources.listResources is left as it is", why);
        }
        return s == 1;
    }
}
