/*
 * Answers GeckoLib bone lookups by name from a per-model HashMap instead of the stock walk. build
 * indexes the model's top-level bones and their children depth-first. It gives up and stores a
 * null map when the tree can't be tracked: a container that is not an unexposed CountingBoneList,
 * a bone class overriding getName or getChildBones, a null name, a cycle or excess depth. getBone
 * then answers from the map, or defers to the original operation when the map is null. Each Memo
 * carries the version number its caller passed in.
 */
package bons.furious.patch.geckolib_lean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public final class GeckoBoneMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * The switch is on unless the property is "false", ignoring case.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.geckolibBoneLookupMemo", "true"));

    // Shadow mode: run the stock lookup alongside the memo and compare, always returning the stock result
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.geckolibBoneLookupMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    // Bumped by CountingBoneList on every structural mutation
    public static final AtomicLong VERSION = new AtomicLong();

    // bones is null when the model's bone tree could not be indexed safely; lookups then
    // fall back to the stock walk
    public record Memo(long version, Map<String, GeoBone> bones) {
    }

    /**
     * True only when neither getName nor getChildBones is overridden below GeoBone; the result is
     * cached per class, and any reflection failure counts as false.
     */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                return type.getMethod("getName").getDeclaringClass() == GeoBone.class && type.getMethod("getChildBones").getDeclaringClass() == GeoBone.class;
            } catch (Throwable t) {
                return false;
            }
        }
    };

    /**
     * This also bounds the recursion depth of visit.
     */
    private static final int MAX_DEPTH = 256;

    private static boolean announced;

    private GeckoBoneMemo() {
    }

    /**
     * Only lists created here can be indexed by build, since build rejects any other list type.
     */
    public static ObjectArrayList<GeoBone> newList() {
        return new CountingBoneList<>();
    }

    public static Optional<GeoBone> getBone(BakedGeoModel model, Memo memo, String name, Operation<Optional<GeoBone>> original) {
        Map<String, GeoBone> bones = memo.bones();

        if (bones == null) {
            return original.call(name);
        }

        // A null name is answered as absent; the map never holds a null key, because build aborts
        // on null names.
        GeoBone found = name == null ? null : bones.get(name);

        if (SHADOW) {
            Optional<GeoBone> stock = original.call(name);
            SHADOW_CHECKS.incrementAndGet();

            // The comparison is by identity, so the memo must hold the very same GeoBone instance
            // the stock walk finds.
            if (stock.orElse(null) != found) {
                long n = SHADOW_MISMATCHES.incrementAndGet();

                // Only the first 20 mismatches are logged, but the counter keeps counting.
                if (n <= 20) {
                    LOGGER.warn("Bons and Furious: geckolib_bone_lookup_memo shadow mismatch #{}: '{}' memo {} stock {}", n, name, found, stock.orElse(null));
                }
            }

            return stock;
        }

        return found == null ? Optional.empty() : Optional.of(found);
    }

    /**
     * The version argument is stored as given; build never reads VERSION itself.
     */
    public static Memo build(BakedGeoModel model, long version) {
        List<GeoBone> top = model.topLevelBones();

        if (!(top instanceof CountingBoneList<?> list) || list.exposed()) {
            return new Memo(version, null);
        }

        HashMap<String, GeoBone> bones = new HashMap<>();
        // This holds only the bones on the current descent path. A bone reached through two
        // separate branches is accepted, while a bone that is its own ancestor fails.
        IdentityHashMap<Object, Boolean> path = new IdentityHashMap<>();

        for (int i = 0, n = list.size(); i < n; i++) {
            // Any element that is not a GeoBone, or any failed subtree, discards the whole index,
            // so a partial map is never returned.
            if (!(list.get(i) instanceof GeoBone bone) || !visit(bone, bones, path, 0)) {
                return new Memo(version, null);
            }
        }

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: geckolib_bone_lookup_memo applies (GeckoLib bone lookups by name are answered from a per-model index){}", SHADOW ? " - shadow verification on" : "");
        }

        return new Memo(version, bones);
    }

    private static boolean visit(GeoBone bone, HashMap<String, GeoBone> bones, IdentityHashMap<Object, Boolean> path, int depth) {
        // Top-level bones start at depth 0, so depths 0 to 256 are accepted: a chain of 258 nested
        // bones reaches depth 257 and is rejected.
        if (depth > MAX_DEPTH || !PLAIN.get(bone.getClass())) {
            return false;
        }

        String name = bone.getName();

        if (name == null) {
            return false;
        }

        // First match wins
        bones.putIfAbsent(name, bone);

        // The name is already recorded at this point, but a failure here discards the whole map,
        // so that entry never escapes.
        if (!(bone.getChildBones() instanceof CountingBoneList<?> children) || children.exposed()) {
            return false;
        }

        // Guard against cycles in the bone tree
        if (path.put(bone, Boolean.TRUE) != null) {
            return false;
        }

        for (int i = 0, n = children.size(); i < n; i++) {
            if (!(children.get(i) instanceof GeoBone child) || !visit(child, bones, path, depth + 1)) {
                return false;
            }
        }

        // The bone is popped on the way out, so later siblings may share ancestors without
        // counting as a cycle.
        path.remove(bone);

        return true;
    }

    public static long version() {
        return VERSION.get();
    }
}
