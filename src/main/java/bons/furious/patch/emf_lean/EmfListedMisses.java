package bons.furious.patch.emf_lean;

import bons.furious.mixin.emf_lean.PathPackResourcesRootAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.FilePackResources;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.VanillaPackResources;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.resource.EmptyPackResources;

import org.slf4j.Logger;

import traben.entity_model_features.utils.EMFResourceCaching;

/**
 * The hot half of the {@code emf_listed_resource_misses} pack: a lookup of an EMF model file
 * that is not in EMF's own existence cache is answered empty once both EMF model directories
 * have been listed, as long as every pack is a zip, mod-jar or vanilla pack.
 */
public final class EmfListedMisses {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code bons_and_furious.emfListedResourceMisses=false} turns this off. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.emfListedResourceMisses", "true"));

    /** Never answer from the listing: run the real lookup, count any file that exists, and serve it. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.emfListedResourceMisses.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Lookups answered empty from the listing. */
    public static final AtomicLong ANSWERED = new AtomicLong();

    /** Whether {@code emf/cem} and {@code optifine/cem} have been listed since the last clear. */
    private static volatile boolean emfListed;
    private static volatile boolean optifineListed;

    /** The pack verdict for {@link #verdictFor}. */
    private static volatile boolean listComplete;
    /** The manager the verdict answers for, or null before the first verdict. */
    private static volatile ResourceManager verdictFor;

    private EmfListedMisses() {
    }

    /**
     * Records a listing of either EMF model directory and passes the result through.
     *
     * @param resources the manager being listed.
     * @param dir       the listed directory.
     * @param filter    the listing's filter.
     * @param original  the wrapped listing.
     * @return the real listing.
     */
    public static Map<ResourceLocation, Resource> listed(ResourceManager resources, String dir,
                                                         Predicate<ResourceLocation> filter,
                                                         Operation<Map<ResourceLocation, Resource>> original) {
        Map<ResourceLocation, Resource> result = original.call(resources, dir, filter);
        // The directory names must match exactly. The flag is set only after the listing returns,
        // even when the listing is empty.
        if ("emf/cem".equals(dir)) emfListed = true;
        else if ("optifine/cem".equals(dir)) optifineListed = true;
        return result;
    }

    /** Forgets both listings and the pack verdict. */
    public static void cleared() {
        // A null verdictFor makes the next lookup decide the pack verdict again. The old
        // listComplete value is not read until then.
        emfListed = false;
        optifineListed = false;
        verdictFor = null;
    }

    /**
     * Answers a lookup empty when both directories were listed, the path is a candidate model
     * file, EMF's existence cache does not hold it as existing, and every pack is of a known
     * kind. Shadow mode runs the real lookup instead and counts the files that do exist.
     *
     * @param resources the manager being asked.
     * @param location  the path being looked up.
     * @param original  the wrapped lookup.
     * @return the real lookup's result, or empty when answered from the listing.
     */
    public static Optional<Resource> lookup(ResourceManager resources, ResourceLocation location,
                                            Operation<Optional<Resource>> original) {
        // Cheap flags come first and the pack walk comes last. An absent or false entry in EMF's
        // cache both count as not known to exist.
        if (enabled && emfListed && optifineListed && candidate(location)
                && !Boolean.TRUE.equals(EMFResourceCaching.RESOURCE_EXISTENCE_CACHE.get(location.toString()))
                && listComplete(resources)) {
            if (SHADOW) {
                // Shadow never answers empty. Any file that the real lookup finds is a mismatch.
                Optional<Resource> truth = original.call(resources, location);
                SHADOW_CHECKS.incrementAndGet();
                if (truth.isPresent()) {
                    long n = SHADOW_MISMATCHES.incrementAndGet();
                    // Only the first 20 mismatches are logged.
                    if (n <= 20)
                        LOGGER.warn("Bons and Furious: emf_listed_resource_misses shadow mismatch #{}: {} is not in EMF's listing but exists", n, location);
                }
                return truth;
            }
            // Announced once, at the first answered lookup.
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: emf_listed_resource_misses applies (EMF model files that do not exist are answered from EMF's own listing)");
            }
            ANSWERED.incrementAndGet();
            return Optional.empty();
        }
        return original.call(resources, location);
    }

    private static volatile boolean announced;

    /**
     * Whether the path is a file under {@code emf/cem/} or {@code optifine/cem/} with a name and
     * an extension, other than {@code .mcmeta}.
     */
    static boolean candidate(ResourceLocation location) {
        String path = location.getPath();
        if (!path.startsWith("emf/cem/") && !path.startsWith("optifine/cem/")) return false;
        if (path.endsWith(".mcmeta")) return false;
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // For "emf/cem/zombie.jem", slash is 7 and dot is 14; 14 > 8 and 14 < 17, so it passes.
        // "emf/cem/.jem" (dot 8) and "emf/cem/zombie." (dot at the last index) fail.
        return dot > slash + 1 && dot < path.length() - 1;
    }

    /**
     * Whether every pack of the manager is a vanilla, zip or empty pack, or a path pack inside
     * a jar. Decided once per manager.
     *
     * @param resources the manager being consulted.
     * @return whether answers may be served for this manager.
     */
    static boolean listComplete(ResourceManager resources) {
        // The manager is compared by identity, so a new manager after a reload is judged again.
        if (verdictFor == resources) return listComplete;
        // The first pack of another kind, or why the pack list could not be read.
        String first = null;
        try {
            for (PackResources pack : resources.listPacks()) {
                Class<?> type = pack.getClass();
                // Exact class comparison: a subclass of an accepted pack type does not count.
                if (type != VanillaPackResources.class
                        && type != FilePackResources.class
                        && type != EmptyPackResources.class) {
                    if (type == PathPackResources.class) {
                        // A null root fails the check.
                        Path root = ((PathPackResourcesRootAccessor) pack).bons$root();
                        // A root outside the default file system lies inside a jar.
                        if (root != null
                                && root.getFileSystem() != FileSystems.getDefault()) {
                            continue;
                        }
                        first = type.getName() + " (" + root + ", not inside a jar)";
                    } else {
                        first = type.getName();
                    }
                    break;
                }
            }
        } catch (Throwable t) {
            // A pack list that cannot be read makes the verdict false for this manager.
            first = "(pack list unavailable: " + t + ")";
        }
        boolean ok = first == null;
        if (!ok)
            LOGGER.debug("Bons and Furious: emf_listed_resource_misses stands aside this reload: {} is not a zip, mod-jar or vanilla pack", first);
        // Stored before verdictFor, so a thread that matches verdictFor reads this verdict or a
        // later one.
        listComplete = ok;
        verdictFor = resources;
        return ok;
    }
}
