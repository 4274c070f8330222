package bons.furious.patch.mysticalagriculture_coo49;

import bons.furious.guard.Fingerprint;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.Handle;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.service.MixinService;

/** What the three probes find about the methods they mix into. Each probe, when applied, compares
 *  its target against the class as shipped and records a bit if the methods are unchanged, or a
 *  note saying what was changed and by which mixin. */
public final class MaProbe {
    /**
     * OR of the PROBE_* bits whose target matched the shipped class. record sets bits under the
     * class lock; probe overwrites them.
     */
    static volatile int bits;
    /**
     * The latest mismatch reason; a later probe's reason replaces an earlier one. Empty means
     * none.
     */
    static volatile String note = "";

    public static final int PROBE_MANAGER = 1;
    public static final int PROBE_INGREDIENT = 2;
    public static final int PROBE_SOUL_RECIPE = 4;
    /**
     * All three bits, 1 | 2 | 4 = 7.
     */
    public static final int PROBE_ALL = PROBE_MANAGER | PROBE_INGREDIENT | PROBE_SOUL_RECIPE;

    static final String MANAGER = "net/minecraft/world/item/crafting/RecipeManager";
    static final String GET_RECIPE_FOR = "getRecipeFor";
    static final String GET_RECIPE_FOR_DESC =
        "(Lnet/minecraft/world/item/crafting/RecipeType;Lnet/minecraft/world/item/crafting/RecipeInput;"
            + "Lnet/minecraft/world/level/Level;)Ljava/util/Optional;";
    static final String GET_RECIPE_FOR_HOLDER_DESC =
        "(Lnet/minecraft/world/item/crafting/RecipeType;Lnet/minecraft/world/item/crafting/RecipeInput;"
            + "Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/crafting/RecipeHolder;)"
            + "Ljava/util/Optional;";
    static final String BY_TYPE = "byType";
    static final String BY_TYPE_DESC = "(Lnet/minecraft/world/item/crafting/RecipeType;)Ljava/util/Collection;";

    static final String TEST = "test";
    static final String TEST_DESC = "(Lnet/minecraft/world/item/ItemStack;)Z";
    static final String GET_ITEMS = "getItems";
    static final String GET_ITEMS_DESC = "()[Lnet/minecraft/world/item/ItemStack;";
    static final String IS_EMPTY = "isEmpty";
    static final String IS_EMPTY_DESC = "()Z";

    static final String MATCHES = "matches";
    static final String MATCHES_DESC =
        "(Lnet/minecraft/world/item/crafting/CraftingInput;Lnet/minecraft/world/level/Level;)Z";
    static final String MATCHES_BRIDGE_DESC =
        "(Lnet/minecraft/world/item/crafting/RecipeInput;Lnet/minecraft/world/level/Level;)Z";
    static final String INGREDIENTS = "getIngredients";
    static final String INGREDIENTS_DESC = "()Lnet/minecraft/core/NonNullList;";

    private MaProbe() {
    }

    /** The shipped bytes of {@code internalName}, {@code null} if they cannot be read. */
    static ClassNode shipped(String internalName) {
        // Mixin's provider takes a dotted name. Any failure gives null, which the checks report as
        // unreadable.
        try {
            return MixinService.getService().getBytecodeProvider()
                .getClassNode(internalName.replace('/', '.'));
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Name and descriptor must both match exactly; a null class gives null.
     */
    static MethodNode method(ClassNode clazz, String name, String desc) {
        if (clazz == null) {
            return null;
        }
        for (MethodNode m : clazz.methods) {
            if (m.name.equals(name) && m.desc.equals(desc)) {
                return m;
            }
        }
        return null;
    }

    /** True when the method is in both classes and their fingerprints match. */
    static boolean same(ClassNode shipped, ClassNode now, String name, String desc) {
        MethodNode theirs = method(shipped, name, desc);
        MethodNode ours = method(now, name, desc);
        // A method missing from either class counts as changed.
        return theirs != null && ours != null
            && Fingerprint.of(theirs).equals(Fingerprint.of(ours));
    }

    /** Name and descriptor of the first lambda in the method whose implementation is owned by
     *  {@code RecipeManager}, {@code null} if there is none. */
    static String[] lambda(MethodNode getRecipeFor) {
        if (getRecipeFor == null) {
            return null;
        }
        for (AbstractInsnNode n : getRecipeFor.instructions) {
            // For LambdaMetafactory, bootstrap argument 1 is the implementation handle. Only
            // lambdas implemented in RecipeManager count.
            if (n instanceof InvokeDynamicInsnNode indy && indy.bsmArgs.length >= 2
                && indy.bsmArgs[1] instanceof Handle implementation
                && implementation.getOwner().equals(MANAGER)) {
                return new String[] {implementation.getName(), implementation.getDesc()};
            }
        }
        return null;
    }

    /** null if both {@code getRecipeFor} forms, the filter lambda of the holder form and
     *  {@code byType} are as shipped; otherwise what is changed. */
    public static String manager(ClassNode shippedManager, ClassNode manager) {
        // Checks run in order and the first difference is returned; later methods are then not
        // examined.
        if (shippedManager == null) {
            return "RecipeManager as shipped could not be read";
        }
        if (!same(shippedManager, manager, GET_RECIPE_FOR, GET_RECIPE_FOR_DESC)) {
            return "RecipeManager.getRecipeFor is changed by another mod"
                + by(manager, GET_RECIPE_FOR, GET_RECIPE_FOR_DESC);
        }
        if (!same(shippedManager, manager, GET_RECIPE_FOR, GET_RECIPE_FOR_HOLDER_DESC)) {
            return "RecipeManager.getRecipeFor(RecipeType, RecipeInput, Level, RecipeHolder) is"
                + " changed by another mod" + by(manager, GET_RECIPE_FOR, GET_RECIPE_FOR_HOLDER_DESC);
        }
        // The lambda is found in the current holder form and then looked up by the same name in
        // both classes; a missing or renamed lambda counts as changed.
        String[] lambda = lambda(method(manager, GET_RECIPE_FOR, GET_RECIPE_FOR_HOLDER_DESC));
        if (lambda == null || !same(shippedManager, manager, lambda[0], lambda[1])) {
            return "RecipeManager.getRecipeFor's filter is changed by another mod";
        }
        if (!same(shippedManager, manager, BY_TYPE, BY_TYPE_DESC)) {
            return "RecipeManager.byType is changed by another mod"
                + by(manager, BY_TYPE, BY_TYPE_DESC);
        }
        return null;
    }

    /** null if {@code test}, {@code getItems} and {@code isEmpty} are as shipped; otherwise what is changed. */
    public static String ingredient(ClassNode shippedIngredient, ClassNode ingredient) {
        if (shippedIngredient == null) {
            return "Ingredient as shipped could not be read";
        }
        if (!same(shippedIngredient, ingredient, TEST, TEST_DESC)) {
            return "Ingredient.test is changed by another mod" + by(ingredient, TEST, TEST_DESC);
        }
        if (!same(shippedIngredient, ingredient, GET_ITEMS, GET_ITEMS_DESC)) {
            return "Ingredient.getItems is changed by another mod"
                + by(ingredient, GET_ITEMS, GET_ITEMS_DESC);
        }
        if (!same(shippedIngredient, ingredient, IS_EMPTY, IS_EMPTY_DESC)) {
            return "Ingredient.isEmpty is changed by another mod"
                + by(ingredient, IS_EMPTY, IS_EMPTY_DESC);
        }
        return null;
    }

    /** null if both {@code matches} forms and {@code getIngredients} are as shipped; otherwise what
     *  is changed. */
    public static String soulRecipe(ClassNode shippedRecipe, ClassNode recipe) {
        if (shippedRecipe == null) {
            return "SoulExtractionRecipe as shipped could not be read";
        }
        if (!same(shippedRecipe, recipe, MATCHES, MATCHES_DESC)) {
            return "SoulExtractionRecipe.matches(CraftingInput, Level) is changed by another mod"
                + by(recipe, MATCHES, MATCHES_DESC);
        }
        if (!same(shippedRecipe, recipe, MATCHES, MATCHES_BRIDGE_DESC)) {
            return "SoulExtractionRecipe.matches(RecipeInput, Level) is changed by another mod"
                + by(recipe, MATCHES, MATCHES_BRIDGE_DESC);
        }
        if (!same(shippedRecipe, recipe, INGREDIENTS, INGREDIENTS_DESC)) {
            return "SoulExtractionRecipe.getIngredients is changed by another mod"
                + by(recipe, INGREDIENTS, INGREDIENTS_DESC);
        }
        return null;
    }

    /** The mixins merged into the method or into the same-class methods it calls, as a suffix for
     *  the report; says so if the method is missing. */
    static String by(ClassNode clazz, String name, String desc) {
        MethodNode m = method(clazz, name, desc);
        if (m == null) {
            return " (the method is missing)";
        }
        List<String> owners = new ArrayList<>();
        String self = mergedBy(m);
        if (self != null) {
            owners.add(self);
        }
        // Only direct calls into the same class are followed, one level deep; each mixin is listed
        // once.
        for (AbstractInsnNode n : m.instructions) {
            if (n instanceof MethodInsnNode call && call.owner.equals(clazz.name)) {
                MethodNode helper = method(clazz, call.name, call.desc);
                String by = helper == null ? null : mergedBy(helper);
                if (by != null && !owners.contains(by)) {
                    owners.add(by);
                }
            }
        }
        return owners.isEmpty() ? "" : " (" + String.join(", ", owners) + ")";
    }

    static String mergedBy(MethodNode m) {
        List<AnnotationNode> all = new ArrayList<>();
        if (m.visibleAnnotations != null) {
            all.addAll(m.visibleAnnotations);
        }
        if (m.invisibleAnnotations != null) {
            all.addAll(m.invisibleAnnotations);
        }
        for (AnnotationNode a : all) {
            if (a.desc.equals("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;")
                && a.values != null) {
                // AnnotationNode.values alternates names and values, so pairs are read at i and i
                // + 1; an odd trailing entry is ignored.
                for (int i = 0; i + 1 < a.values.size(); i += 2) {
                    if ("mixin".equals(a.values.get(i))) {
                        return String.valueOf(a.values.get(i + 1));
                    }
                }
            }
        }
        return null;
    }

    /** Called when a probe has been applied: sets its bit if its target is as shipped, otherwise
     *  keeps the reason as the note. */
    public static void record(String mixinSimpleName, ClassNode target) {
        int bit;
        String changed;
        try {
            ClassNode shipped = shipped(target.name);
            // An unknown mixin name records nothing.
            switch (mixinSimpleName) {
                case "RecipeManagerProbeMixin" -> {
                    bit = PROBE_MANAGER;
                    changed = manager(shipped, target);
                }
                case "IngredientProbeMixin" -> {
                    bit = PROBE_INGREDIENT;
                    changed = ingredient(shipped, target);
                }
                case "SoulRecipeProbeMixin" -> {
                    bit = PROBE_SOUL_RECIPE;
                    changed = soulRecipe(shipped, target);
                }
                default -> {
                    return;
                }
            }
        } catch (Throwable t) {
            // what the comparison cannot settle, the verdict leaves alone: neither clean nor changed
            return;
        }
        if (changed == null) {
            // The lock keeps the read-modify-write of bits whole when probes apply on different
            // threads; volatile alone would not.
            synchronized (MaProbe.class) {
                bits |= bit;
            }
        } else {
            // A changed target sets no bit, and its reason replaces any earlier note.
            note = changed;
        }
    }

    /** Why the probes do not all vouch for their targets, for the log. */
    static String why() {
        // Read once, so every check below sees the same value.
        int b = bits;
        // With no bit set at all, the result is reported as the probe not having run.
        if (b == 0) {
            return "its probe did not run";
        }
        List<String> changed = new ArrayList<>();
        // Each line names one method per target whichever method differed; the note carries the
        // exact reason. E.g. bits 5 yields only the Ingredient line.
        if ((b & PROBE_MANAGER) == 0) {
            changed.add("RecipeManager.getRecipeFor is changed by another mod");
        }
        if ((b & PROBE_INGREDIENT) == 0) {
            changed.add("Ingredient.test is changed by another mod");
        }
        if ((b & PROBE_SOUL_RECIPE) == 0) {
            changed.add("SoulExtractionRecipe.matches is changed by another mod");
        }
        String n = note;
        return String.join("; ", changed) + (n.isEmpty() ? "" : " (" + n + ")");
    }

    /** Sets the probe state directly. */
    public static void probe(int newBits, String newNote) {
        // Replaces both; a null note is stored as empty.
        bits = newBits;
        note = newNote == null ? "" : newNote;
    }

    public static int bits() {
        return bits;
    }
}
