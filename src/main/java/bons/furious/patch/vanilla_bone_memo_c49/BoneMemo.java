package bons.furious.patch.vanilla_bone_memo_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Memoizes the bone lookup of a {@code HierarchicalModel} per model instance and name.
 *
 * <p>The stored entry is the whole path from the root (the exact {@code ModelPart} instances)
 * plus the found answer. On a later hit every link of the path is checked again: the root must
 * be the same instance and every {@code children.get(names[i]) == parts[i + 1]}. If any link
 * changed, the call falls back to the original lookup.
 *
 * <p>Only parts whose class resolves {@code getAllParts} and {@code hasChild} to
 * {@code ModelPart} itself are memoized. The memo is used on the render thread only.
 *
 * <p>Default: on.
 */
public final class BoneMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaModelBoneLookupMemo", "true"));

    // The notice is logged only once.
    private static volatile boolean announced;

    private BoneMemo() {
    }

    /**
     * One memoized lookup: the path of parts from the root, the child names between them and
     * the answer.
     */
    public record Entry(ModelPart[] parts, String[] names, Optional<ModelPart> answer) {

        /** Is this path from the given root still completely intact? */
        boolean intact(ModelPart root) {
            // If the model's root was replaced, the entry misses.
            if (parts[0] != root) return false;
            // names is one shorter than parts: names[i] links parts[i] to parts[i + 1].
            for (int i = 0; i < names.length; ++i) {
                // The cast goes through Object because ModelPart does not declare the duck
                // interface in source.
                Object children = parts[i];
                if (((BoneMemo.Children) children).bons$vanilla_bone_memo_c49Children().get(names[i]) != parts[i + 1]) return false;
            }
            return true;
        }
    }

    /**
     * Access duck onto a {@code ModelPart}'s children map.
     */
    @SuppressWarnings("unused")
    public interface Children {
        Map<String, ModelPart> bons$vanilla_bone_memo_c49Children();
    }

    /**
     * Access duck for the memo stored on the model instance.
     */
    @SuppressWarnings("unused")
    public interface Holder {
        Map<String, BoneMemo.Entry> bons$vanilla_bone_memo_c49Memo();
    }

    /**
     * These are the signatures getAllParts() returning Stream and hasChild(String) returning
     * boolean.
     */
    private static final MethodType ALL_PARTS = MethodType.methodType(Stream.class);
    private static final MethodType HAS_CHILD = MethodType.methodType(boolean.class, String.class);

    /**
     * Per {@code ModelPart} class: plain only if {@code getAllParts} and {@code hasChild} are
     * declared by {@code ModelPart} itself, not overridden.
     */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                var lookup = MethodHandles.publicLookup();
                // revealDirect reports the class that declares the resolved method, so an override
                // in a subclass makes the part not plain. Any failure, such as a missing or
                // inaccessible method, also gives false.
                var allParts = lookup.revealDirect(lookup.findVirtual(type, "getAllParts", ALL_PARTS)).getDeclaringClass();
                if (allParts != ModelPart.class) return false;
                var hasChild = lookup.revealDirect(lookup.findVirtual(type, "hasChild", HAS_CHILD)).getDeclaringClass();
                return hasChild == ModelPart.class;
            } catch (Throwable t) {
                return false;
            }
        }
    };

    /* -- lookup(model, name) -------------------------------------------- */

    /**
     * Lookup for one model and name. Off, for a null or {@code "root"} name or off the render
     * thread, the original lookup is called unchanged.
     */
    public static Optional<ModelPart> lookup(HierarchicalModel<?> model, String name, Operation<Optional<ModelPart>> original) {
        // The HashMap memo is touched only on the render thread.
        if (!enabled || name == null || name.equals("root") || !RenderSystem.isOnRenderThread()) {
            return original.call(name);
        }
        var memo = ((Holder) model).bons$vanilla_bone_memo_c49Memo();
        var root = model.root();
        var hit = memo.get(name);
        // A stale entry falls through, and the put below overwrites it.
        if (hit != null && hit.intact(root)) return hit.answer();

        var found = original.call(name);
        // Only a present answer under a real root is memoized.
        if (found == null || found.isEmpty() || root == null) return found;
        var parts = new ArrayList<ModelPart>();
        var names = new ArrayList<String>();
        boolean stored;
        try {
            // A part that is not plain on the way aborts the whole search, and nothing is stored.
            stored = path(root, name, found.get(), parts, names);
        } catch (BoneMemo.NotPlain notPlain) {
            stored = false;
        }
        if (stored) {
            memo.put(name, new Entry(parts.toArray(new ModelPart[0]),
                    names.toArray(new String[0]), found));
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: vanilla_model_bone_lookup_memo applies (model bones are "
                        + "looked up once per model and name)");
            }
        }
        return found;
    }

    /**
     * Depth-first search for {@code child} under {@code name}, keeping the path of parts and
     * child names that leads to it.
     */
    private static boolean path(ModelPart part, String name, ModelPart child,
                                List<ModelPart> parts, List<String> names) {
        // An exact ModelPart skips the ClassValue lookup.
        if (part.getClass() != ModelPart.class && !PLAIN.get(part.getClass())) throw new BoneMemo.NotPlain();
        var children = ((Children) (Object) part).bons$vanilla_bone_memo_c49Children();
        parts.add(part);
        // This is an identity check against the found instance, not a name match.
        if (children.get(name) == child) {
            names.add(name);
            parts.add(child);
            return true;
        }
        // Backtracking: a name is pushed before descending and popped on failure. For root, then
        // body, then head, parts is [root, body, head] and names is ["body", "head"].
        for (var entry : children.entrySet()) {
            names.add(entry.getKey());
            if (path(entry.getValue(), name, child, parts, names)) return true;
            names.remove(names.size() - 1);
        }
        parts.remove(parts.size() - 1);
        return false;
    }

    /** A part on the path is not plain: no memo. */
    private static final class NotPlain extends RuntimeException {
        NotPlain() {
            // It has no message, no cause, no suppression and no stack trace, so throwing it for
            // control flow stays cheap.
            super(null, null, false, false);
        }
    }

    /* -- create memo ---------------------------------------------------- */

    public static Map<String, BoneMemo.Entry> newMemo() {
        return new HashMap<>();
    }
}
