/*
 * Compares chosen methods of three game classes, as they now stand, against the same classes read
 * through the Mixin service's bytecode provider, matching methods by name and exact descriptor and
 * comparing their Fingerprint values. record is the entry point: it picks a checker by mixin
 * simple name, loads the shipped class, and either sets that checker's bit or stores its reason.
 * manager, cooking and ingredient return null when nothing differs and a reason otherwise.
 * ingredient also names the merged mixins through changedBy and mergedBy.
 */
package bons.furious.patch.vanilla_cooking_recipe_index;

import bons.furious.guard.Fingerprint;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.service.MixinService;

/**
 * Checks whether the methods the recipe index relies on are still the same as shipped, by
 * comparing their fingerprints against the shipped bytecode.
 *
 * <p>Each target that passes sets one bit in {@link #bits}; the last failure reason is kept in
 * {@link #note}. The probe only observes and swallows every error, so a failing probe never
 * takes the game down.
 */
public final class RecipeIndexProbe {

    /**
     * Bit mask of passed checks: 1 for RecipeManager, 2 for AbstractCookingRecipe, 4 for
     * Ingredient; record only ORs bits in and never clears them.
     */
    static volatile int bits;
    /**
     * Reason from the latest failing record; a later success does not clear it.
     */
    static volatile String note = "";

    static final String MANAGER = "net/minecraft/world/item/crafting/RecipeManager";
    static final String GET_RECIPE_FOR =
            "getRecipeFor";
    static final String GET_RECIPE_FOR_DESC =
            "(Lnet/minecraft/world/item/crafting/RecipeType;Lnet/minecraft/world/item/crafting/RecipeInput;"
                    + "Lnet/minecraft/world/level/Level;)Ljava/util/Optional;";
    /**
     * The overload with a trailing RecipeHolder hint; manager requires it to match as well as the
     * plain overload.
     */
    static final String GET_RECIPE_FOR_HINT_DESC =
            "(Lnet/minecraft/world/item/crafting/RecipeType;Lnet/minecraft/world/item/crafting/RecipeInput;"
                    + "Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/crafting/RecipeHolder;)"
                    + "Ljava/util/Optional;";
    static final String BY_TYPE = "byType";
    static final String BY_TYPE_DESC =
            "(Lnet/minecraft/world/item/crafting/RecipeType;)Ljava/util/Collection;";
    static final String MATCHES = "matches";
    static final String MATCHES_DESC =
            "(Lnet/minecraft/world/item/crafting/SingleRecipeInput;Lnet/minecraft/world/level/Level;)Z";
    /**
     * The overload taking the general RecipeInput; cooking requires both descriptors to match.
     */
    static final String MATCHES_BRIDGE_DESC =
            "(Lnet/minecraft/world/item/crafting/RecipeInput;Lnet/minecraft/world/level/Level;)Z";
    static final String TEST = "test";
    static final String TEST_DESC = "(Lnet/minecraft/world/item/ItemStack;)Z";

    private RecipeIndexProbe() {}

    /**
     * Internal names use slashes, while the provider is given the dotted name. Any Throwable
     * yields null, which each checker reports as "could not be read".
     */
    static ClassNode shipped(String internalName) {
        try {
            return MixinService.getService().getBytecodeProvider()
                    .getClassNode(internalName.replace('/', '.'));
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns the first method with this name and exact descriptor, or null for a null class or no
     * match.
     */
    static MethodNode method(ClassNode classNode, String name, String desc) {
        if (classNode == null) return null;
        for (MethodNode m : classNode.methods) {
            if (m.name.equals(name) && m.desc.equals(desc)) return m;
        }
        return null;
    }

    /**
     * Also false when either side lacks the method, so a missing method counts as changed.
     */
    static boolean same(ClassNode shipped, ClassNode now, String name, String desc) {
        MethodNode shippedMethod = method(shipped, name, desc);
        MethodNode nowMethod = method(now, name, desc);
        return shippedMethod != null && nowMethod != null
                && Fingerprint.of(shippedMethod).equals(Fingerprint.of(nowMethod));
    }

    /** The RecipeManager lambda that getRecipeFor refers to through an invokedynamic. */
    static String[] lambda(MethodNode getRecipeFor) {
        // For a LambdaMetafactory call site the second bootstrap argument is the implementation
        // handle, so the first one owned by RecipeManager gives the lambda's name and descriptor.
        if (getRecipeFor == null) return null;
        for (AbstractInsnNode n : getRecipeFor.instructions) {
            if (n instanceof InvokeDynamicInsnNode d && d.bsmArgs.length >= 2
                    && d.bsmArgs[1] instanceof Handle h
                    && h.getOwner().equals(MANAGER)) {
                return new String[]{h.getName(), h.getDesc()};
            }
        }
        return null;
    }

    /** Null when the RecipeManager methods are unchanged; otherwise the reason. */
    public static String manager(ClassNode shipped, ClassNode now) {
        if (shipped == null) return "RecipeManager as shipped could not be read";
        if (!same(shipped, now, GET_RECIPE_FOR, GET_RECIPE_FOR_DESC)) {
            return "RecipeManager.getRecipeFor is changed by another mod";
        }
        if (!same(shipped, now, GET_RECIPE_FOR, GET_RECIPE_FOR_HINT_DESC)) {
            return "RecipeManager.getRecipeFor (with a recipe hint) is changed by another mod";
        }
        // The lambda is found in the current hint overload, then compared by that name in both
        // classes; if the shipped class has no method of that name and descriptor, same fails and
        // the filter counts as changed.
        String[] l = lambda(method(now, GET_RECIPE_FOR, GET_RECIPE_FOR_HINT_DESC));
        if (l == null || !same(shipped, now, l[0], l[1])) {
            return "RecipeManager.getRecipeFor's filter is changed by another mod";
        }
        if (!same(shipped, now, BY_TYPE, BY_TYPE_DESC)) {
            return "RecipeManager.byType is changed by another mod";
        }
        return null;
    }

    /** Null when both AbstractCookingRecipe.matches methods are unchanged; otherwise the reason. */
    public static String cooking(ClassNode shipped, ClassNode now) {
        if (shipped == null) return "AbstractCookingRecipe as shipped could not be read";
        // Fails if either overload differs or is missing.
        if (!same(shipped, now, MATCHES, MATCHES_DESC)
                || !same(shipped, now, MATCHES, MATCHES_BRIDGE_DESC)) {
            return "AbstractCookingRecipe.matches is changed by another mod";
        }
        return null;
    }

    /** Null when Ingredient.test is unchanged; otherwise the reason, naming the mixins if known. */
    public static String ingredient(ClassNode shipped, ClassNode now) {
        if (shipped == null) return "Ingredient as shipped could not be read";
        MethodNode shippedTest = method(shipped, TEST, TEST_DESC);
        MethodNode nowTest = method(now, TEST, TEST_DESC);
        if (shippedTest == null || nowTest == null) return "Ingredient.test is missing";
        // Mixin names are gathered only once the fingerprints differ.
        if (Fingerprint.of(shippedTest).equals(Fingerprint.of(nowTest))) return null;
        List<String> by = changedBy(now, nowTest);
        // For example, by = [A, B] appends " (A, B)"; an empty list appends nothing.
        return "Ingredient.test is changed by another mod"
                + (by.isEmpty() ? "" : " (" + String.join(", ", by) + ")");
    }

    /**
     * The mixins merged into this method or into methods of the same class that it calls, read
     * from their {@code MixinMerged} annotations.
     */
    static List<String> changedBy(ClassNode owner, MethodNode m) {
        List<String> out = new ArrayList<>();
        // The method's own merging mixin comes first; then each same-class method it calls adds
        // its mixin, skipping names already listed.
        String self = mergedBy(m);
        if (self != null) out.add(self);
        for (AbstractInsnNode n : m.instructions) {
            if (n instanceof MethodInsnNode mi && mi.owner.equals(owner.name)) {
                MethodNode h = method(owner, mi.name, mi.desc);
                String x = h == null ? null : mergedBy(h);
                if (x != null && !out.contains(x)) out.add(x);
            }
        }
        return out;
    }

    /**
     * Opcodes of real instructions only: labels, line numbers and frames report -1 and are
     * skipped.
     */
    static List<String> ops(MethodNode m) {
        List<String> out = new ArrayList<>();
        for (AbstractInsnNode n : m.instructions) {
            if (n.getOpcode() >= 0) out.add(op(n));
        }
        return out;
    }

    static String op(AbstractInsnNode n) {
        if (n instanceof MethodInsnNode mi) {
            // Method calls include owner, name and descriptor so calls with the same opcode stay
            // distinct.
            return n.getOpcode() + " " + mi.owner + "." + mi.name + mi.desc;
        }
        return String.valueOf(n.getOpcode());
    }

    static boolean isReturn(int op) {
        // The typed returns IRETURN through ARETURN and the void RETURN form one contiguous opcode
        // range, so one range test covers all six.
        return op >= Opcodes.IRETURN && op <= Opcodes.RETURN;
    }

    /** Names the mixin that merged into this method, if any. */
    static String mergedBy(MethodNode m) {
        // Both visible and invisible annotations are searched, since MixinMerged may be kept in
        // either list.
        List<AnnotationNode> all = new ArrayList<>();
        if (m.visibleAnnotations != null) all.addAll(m.visibleAnnotations);
        if (m.invisibleAnnotations != null) all.addAll(m.invisibleAnnotations);
        for (AnnotationNode annotation : all) {
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")
                    || annotation.values == null) continue;
            // ASM stores annotation values as alternating name and value entries, so i steps by
            // two and i + 1 is the value of element i.
            for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                if ("mixin".equals(annotation.values.get(i))) {
                    return String.valueOf(annotation.values.get(i + 1));
                }
            }
        }
        return null;
    }

    public static void record(String mixinSimpleName, ClassNode now) {
        String why;
        int bit;
        // Any Throwable from loading or checking returns before bits or note is touched.
        try {
            ClassNode shipped = shipped(now.name);
            switch (mixinSimpleName) {
                case "RecipeManagerIndexMixin" -> {
                    bit = 1;
                    why = manager(shipped, now);
                }
                case "AbstractCookingRecipeProbeMixin" -> {
                    bit = 2;
                    why = cooking(shipped, now);
                }
                case "IngredientProbeMixin" -> {
                    bit = 4;
                    why = ingredient(shipped, now);
                }
                // Unknown mixin names leave all state as it was.
                default -> {
                    return;
                }
            }
        } catch (Throwable t) {
            return;
        }
        if (why == null) {
            // The lock makes the read-modify-write of bits atomic, so concurrent passes cannot
            // lose each other's bits.
            synchronized (RecipeIndexProbe.class) {
                bits |= bit;
            }
        } else {
            // A plain write, so with several failures the last one wins.
            note = why;
        }
    }
}
