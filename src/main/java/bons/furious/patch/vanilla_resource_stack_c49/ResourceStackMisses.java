package bons.furious.patch.vanilla_resource_stack_c49;

import com.google.common.collect.Lists;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.CompositePackResources;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.resources.Resource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * vanilla_resource_stack_miss_cache. A resource lookup that found nothing is remembered only when
 * every entry of the stack is unfiltered and backed by an archive pack.
 *
 *   -Dbons_and_furious.vanillaResourceStackMissCache=false      off
 *   -Dbons_and_furious.vanillaResourceStackMissCache.shadow=true verify every cached miss
 */
public final class ResourceStackMisses {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any value other than "false" (in any case) leaves the cache on, and so does a missing
     * property.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaResourceStackMissCache", "true"));
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.vanillaResourceStackMissCache.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Matched by class name, so the union file system class is never referenced directly.
     */
    private static final String UNION_FS = "cpw.mods.niofs.union.UnionFileSystem";
    /** Union file system to whether it is backed by an archive. */
    private static final Map<FileSystem, Boolean> UNION_ARCHIVES = new ConcurrentHashMap<>();
    /**
     * Looked up once per file system class. Null when the class has no public getPrimaryPath()
     * returning Path, or when the lookup throws.
     */
    private static final java.lang.ClassValue<MethodHandle> PRIMARY_PATH = new java.lang.ClassValue<>() {
        @Override protected MethodHandle computeValue(Class<?> type) {
            try {
                return MethodHandles.publicLookup()
                        .findVirtual(type, "getPrimaryPath", MethodType.methodType(Path.class));
            } catch (Throwable t) {
                return null;
            }
        }
    };
    private static volatile boolean announced;

    private ResourceStackMisses() {}

    /**
     * Whether misses of this stack may be remembered. The verdict is stored on the stack, packed as
     * {@code size << 2 | (1 cacheable, 2 not)}, and recomputed once the entry count changed.
     */
    public static boolean cacheable(RsStackViews.Fallback fallback) {
        List<?> entries = fallback.bons$rsStackC49Entries();
        int size = entries.size();
        int v = fallback.bons$rsStackC49Verdict();
        // A verdict holds only while the entry count is unchanged. For example, 3 cacheable
        // entries store 3 << 2 | 1 = 13; once a fourth entry is added, 13 >>> 2 = 3 no longer
        // matches 4, so the verdict is recomputed.
        if (v != 0 && v >>> 2 == size) {
            return (v & 0b11) == 1;
        }
        // the stack changed since the last verdict: the remembered misses no longer hold
        if (v != 0) {
            // Misses recorded under the old entry list are dropped before the new verdict is
            // stored.
            fallback.bons$rsStackC49Misses().clear();
        }
        boolean ok = entriesImmutable(entries);
        fallback.bons$rsStackC49SetVerdict((size << 2) | (ok ? 1 : 2));
        return ok;
    }

    /** Every entry unfiltered and backed by an immutable pack. */
    private static boolean entriesImmutable(List<?> entries) {
        // An empty stack is never cacheable.
        if (entries.isEmpty()) {
            return false;
        }
        for (Object e : entries) {
            if (!(e instanceof RsStackViews.Entry entry)
                    || entry.bons$rsStackC49Filter() != null
                    || !immutable(entry.bons$rsStackC49Pack(), 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the pack's contents come only from archives: a zip pack, a path pack rooted in an
     * archive, a composite of such packs, or a vanilla pack whose roots all lie in archives.
     */
    static boolean immutable(PackResources pack, int depth) {
        // The depth cap bounds recursion through nested composites. Anything deeper than 4 counts
        // as not immutable.
        if (pack == null || depth > 4) {
            return false;
        }
        Class<?> c = pack.getClass();
        // Exact class comparisons: a subclass of any of these packs falls through to the unknown
        // case and is never cached.
        if (c == FilePackResources.class) {
            return true;
        }
        if (c == PathPackResources.class) {
            // Needs the mixin view to reach the root. Without it the pack is treated as mutable.
            return pack instanceof RsStackViews.FolderPack folder
                    && archived(folder.bons$rsStackC49Root(), 0);
        }
        if (c == CompositePackResources.class) {
            if (pack instanceof RsStackViews.CompositePack composite) {
                List<PackResources> stack = composite.bons$rsStackC49Stack();
                if (stack == null || stack.isEmpty()) {
                    return false;
                }
                for (PackResources p : stack) {
                    if (!immutable(p, depth + 1)) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        if (c == VanillaPackResources.class) {
            if (pack instanceof RsStackViews.VanillaPack v) {
                List<Path> roots = v.bons$rsStackC49Roots();
                Map<PackType, List<Path>> typed = v.bons$rsStackC49TypePaths();
                // If either list is unavailable, the pack is not cached. Every root and every
                // per-type path must lie in an archive.
                if (roots == null || typed == null) {
                    return false;
                }
                for (Path p : roots) {
                    if (!archived(p, 0)) {
                        return false;
                    }
                }
                for (List<Path> list : typed.values()) {
                    for (Path p : list) {
                        if (!archived(p, 0)) {
                            return false;
                        }
                    }
                }
                return true;
            }
            return false;
        }
        // an unknown pack class is never cached
        return false;
    }

    /**
     * Whether {@code p} lives in an archive: a read-only {@code jar} file system, or a union file
     * system whose primary path is an archive.
     */
    static boolean archived(Path p, int depth) {
        if (p == null || depth > 4) {
            return false;
        }
        FileSystem fs = p.getFileSystem();
        // Paths on the default file system are plain folders whose contents can change.
        if (fs == FileSystems.getDefault()) {
            return false; // plain folders
        }
        // A jar file system counts only while it is read-only.
        if ("jar".equals(fs.provider().getScheme())) {
            return fs.isReadOnly();
        }
        if (!fs.getClass().getName().equals(UNION_FS)) {
            return false;
        }
        // Computed once per file system. Concurrent first calls may each compute the verdict, and
        // the last put wins.
        Boolean known = UNION_ARCHIVES.get(fs);
        if (known != null) {
            return known;
        }
        boolean archive = unionOfArchive(fs, depth);
        UNION_ARCHIVES.put(fs, archive);
        return archive;
    }

    /**
     * A union file system counts as an archive when its primary path is a regular file on the
     * default file system, or itself lies in an archive.
     */
    private static boolean unionOfArchive(FileSystem fs, int depth) {
        MethodHandle primaryPath = PRIMARY_PATH.get(fs.getClass());
        if (primaryPath == null) {
            return false;
        }
        try {
            Path primary = (Path) primaryPath.invoke(fs);
            if (primary == null) {
                return false;
            }
            // On the default file system the primary path must be a regular file, not a directory.
            // Anywhere else, the check recurses one level deeper.
            return primary.getFileSystem() == FileSystems.getDefault()
                    ? java.nio.file.Files.isRegularFile(primary)
                    : archived(primary, depth + 1);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Answers a remembered miss; in shadow mode the walk runs anyway and wins if it found something. */
    public static List<Resource> hit(Operation<List<Resource>> original, ResourceLocation id) {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_resource_stack_miss_cache applies "
                    + "(resource lookups that found nothing in archive packs are remembered){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        // In shadow mode a walk that finds something is counted and returned. An empty walk falls
        // through to the empty result.
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            List<Resource> walked = original.call(id);
            if (!walked.isEmpty()) {
                long m = SHADOW_MISMATCHES.incrementAndGet();
                if (m <= 20) {
                    LOGGER.warn("Bons and Furious: vanilla_resource_stack_miss_cache shadow mismatch #{}: {} "
                            + "was remembered as missing but the walk found {}", m, id, walked.size());
                }
                return walked;
            }
        }
        // a fresh empty list on every call
        return Lists.reverse(new ArrayList<>());
    }
}
