package bons.furious.patch.vanilla_cooking_recipe_index;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One-slot cooking recipe lookups ({@code SingleRecipeInput}), answered from a first-match index per input item instead of
 * walking every recipe of the type.
 *
 * <p>For each recipe type, the index reads the ingredient of every cooking recipe that inherits both {@code matches} methods
 * from {@code AbstractCookingRecipe} and whose ingredient is not a custom one. Recipes it cannot read that way are tested with
 * their own {@code matches}, in order, ahead of the indexed answer.
 *
 * <p>The index is used only when {@link RecipeIndexProbe} has attested all three probed calls as shipped; otherwise every
 * lookup runs the original. In {@link #SHADOW} mode the original walk runs as well and mismatches are logged.
 */
public final class CookingRecipeIndex {
    /**
     * Master switch, from the system property {@code bons_and_furious.vanillaCookingRecipeItemIndex}.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaCookingRecipeItemIndex", "true"));

    /**
     * Run the original walk on every answered lookup as well, compare, and return the walk's result.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.vanillaCookingRecipeItemIndex.shadow");

    /**
     * Only lookups run in SHADOW mode are counted here. Every mismatch is counted, but only the
     * first 20 are logged.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Incremented whenever the index answered a lookup.
     */
    public static final AtomicLong ANSWERED = new AtomicLong();
    /**
     * TABLES counts type indexes and ENTRIES counts item entries, each only for the copy that won
     * putIfAbsent. A copy built by a losing thread is not counted.
     */
    public static final AtomicLong TABLES = new AtomicLong();
    public static final AtomicLong ENTRIES = new AtomicLong();

    /**
     * What {@link RecipeIndexProbe} attested, as one bit per call.
     */
    public static final int PROBE_MANAGER = 1;
    /**
     * The bits are OR'd together, so PROBE_ALL is 7. The index runs only when the recorded bits
     * equal exactly 7.
     */
    public static final int PROBE_COOKING = 2;
    public static final int PROBE_INGREDIENT = 4;
    public static final int PROBE_ALL = PROBE_MANAGER | PROBE_COOKING | PROBE_INGREDIENT;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Reflective access to a cooking recipe's ingredient and to an ingredient's custom part. Both are null when either cannot
     * be resolved, which leaves every lookup as shipped.
     */
    private static final VarHandle INGREDIENT;
    private static final VarHandle CUSTOM;
    /**
     * Set on the first announce so the general message is logged once rather than per caller.
     */
    private static volatile boolean announced;
    private static volatile boolean warnedProbe;

    /**
     * A lookup site's identity and switch. enabled is read from the property once at construction
     * and is volatile, so it can be flipped at runtime.
     */
    public static final class Caller {
        public final String key;
        public final String flag;
        public volatile boolean enabled;
        volatile boolean announced;
        final String what;

        Caller(String key, String camelName, String what) {
            this.key = key;
            this.flag = "bons_and_furious." + camelName;
            // Any value but "false" (in any case), including an unset property, leaves the caller
            // on.
            this.enabled = !"false".equalsIgnoreCase(System.getProperty(flag, "true"));
            this.what = what;
        }
    }

    /**
     * Names a caller whose lookups may be answered from the index; its own switch is the system property {@code flag}.
     */
    public static Caller caller(String key, String camelName, String what) {
        return new Caller(key, camelName, what);
    }

    /**
     * Same as caller, but typed as Object; answer recognises the result by instanceof.
     */
    public static Object register(String key, String camelName, String what) {
        return new Caller(key, camelName, what);
    }

    /**
     * Answers for a caller made by {@link #register}; anything that is not one runs the original lookup.
     */
    public static Optional answer(Object caller, RecipeManager manager, RecipeType type, RecipeInput input, Level level,
                                  Operation<Optional> original) {
        if (caller instanceof Caller c) return recipeFor(c, manager, type, input, level, original);
        return original.call(manager, type, input, level);
    }

    static {
        VarHandle v = null, c = null;
        try {
            v = MethodHandles.privateLookupIn(AbstractCookingRecipe.class, MethodHandles.lookup())
                    .findVarHandle(AbstractCookingRecipe.class, "ingredient", Ingredient.class);
            c = MethodHandles.privateLookupIn(Ingredient.class, MethodHandles.lookup())
                    .findVarHandle(Ingredient.class, "customIngredient", ICustomIngredient.class);
        } catch (Throwable t) {
            // Standing still leaves everything as shipped: the walk is correct on its own.
            LOGGER.warn("Bons and Furious: vanilla_cooking_recipe_item_index cannot read a cooking recipe's ingredient ({}); " +
                    "recipe lookups run as shipped", t.toString());
            // Both are cleared even if the first resolved. recipeFor checks only INGREDIENT, and
            // TypeIndex reads CUSTOM without a null check.
            v = null;
            c = null;
        }
        INGREDIENT = v;
        CUSTOM = c;
    }

    private CookingRecipeIndex() {}

    /**
     * One per {@code RecipeType} in a generation: the recipes in table order, and the ingredient of each one the index can
     * answer for.
     *
     * <p>{@code ingredient[i]} is null where {@code order[i]} cannot be answered for by its ingredient; such a recipe is tested
     * with its own {@code matches}.
     */
    static final class TypeIndex {
        final RecipeHolder<?>[] order;
        final Ingredient[] ingredient;
        final ConcurrentHashMap<Item, Entry> items = new ConcurrentHashMap<>();
        final int provable;

        TypeIndex(Collection<RecipeHolder<?>> holders) {
            // Table iteration order is kept, since the first match in this order is the answer.
            this.order = holders.toArray(RecipeHolder[]::new);
            this.ingredient = new Ingredient[order.length];
            int n = 0;
            for (int i = 0; i < order.length; i++) {
                var h = order[i];
                var r = h == null ? null : h.value();
                // Non-cooking recipes and null holders keep a null ingredient, so entry lists them
                // as candidates.
                if (!(r instanceof AbstractCookingRecipe cooking)) continue;
                // A recipe class with its own matches answers for itself.
                if (!KEEPS_MATCHES.get(r.getClass())) continue;
                // INGREDIENT is non-null here, because recipeFor steps aside before building any
                // index when it is null.
                var ing = (Ingredient) INGREDIENT.get(cooking);
                // A missing or custom ingredient is left to the recipe's own matches.
                if (ing == null) continue;
                if ((ICustomIngredient) CUSTOM.get(ing) != null) continue;
                ingredient[i] = ing;
                n++;
            }
            this.provable = n;
        }

        /**
         * The recipes to test with {@code matches} for this item, and the first indexed recipe whose ingredient accepts it
         * (null for none). Cached per item.
         */
        Entry entry(ItemStack input) {
            // The cache is keyed by Item alone. The first stack of an item fixes the entry reused
            // for every later stack of that item.
            var item = input.getItem();
            var e = items.get(item);
            if (e != null) return e;

            // The first match in table order is the answer. Recipes without an indexed ingredient ahead of the first
            // accepting ingredient are kept as candidates to test with their own matches.
            int answer = -1;
            List<Integer> others = null;
            // Example: ingredients [null, rejects, null, accepts, accepts] give others [0, 2] and
            // answer 3. Index 4 is never looked at.
            for (int i = 0; i < order.length; i++) {
                var ing = ingredient[i];
                if (ing == null) {
                    if (others == null) others = new ArrayList<>(2);
                    others.add(i);
                } else if (ing.test(input)) {
                    answer = i;
                    break;
                }
            }

            // Entries with no candidates share the EMPTY array.
            var o = others == null ? EMPTY : others.stream().mapToInt(Integer::intValue).toArray();
            e = new Entry(o, answer < 0 ? null : order[answer]);
            // If another thread stored an entry first, its entry is returned, so every caller sees
            // a single entry per item.
            var prev = items.putIfAbsent(item, e);
            if (prev != null) return prev;
            ENTRIES.incrementAndGet();
            return e;
        }
    }

    static final int[] EMPTY = new int[0];

    /**
     * A null answer means no indexed ingredient accepts the item. The lookup is then empty unless
     * a candidate matches.
     */
    record Entry(int[] others, RecipeHolder<?> answer) {}

    /**
     * Whether a recipe class inherits both {@code matches} methods from {@code AbstractCookingRecipe}. False when that cannot
     * be determined.
     */
    private static final ClassValue<Boolean> KEEPS_MATCHES = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // getMethod resolves public methods including inherited ones. Any override below
                // AbstractCookingRecipe changes the declaring class, and that class is excluded.
                // ClassValue caches the result per class.
                return type.getMethod("matches", SingleRecipeInput.class, Level.class).getDeclaringClass()
                        == AbstractCookingRecipe.class
                        && type.getMethod("matches", RecipeInput.class, Level.class).getDeclaringClass()
                        == AbstractCookingRecipe.class;
            } catch (Throwable t) {
                // A class that will not answer about its own shape answers for itself.
                return Boolean.FALSE;
            }
        }
    };

    /**
     * One per {@code RecipeManager}, valid while its generation token is current.
     */
    static final class ManagerIndex {
        final RecipeGenerationToken.Token token;
        /**
         * The recipe table this was built over.
         */
        final com.google.common.collect.Multimap<RecipeType<?>, RecipeHolder<?>> table;
        final ConcurrentHashMap<RecipeType<?>, TypeIndex> types = new ConcurrentHashMap<>();

        ManagerIndex(RecipeGenerationToken.Token token, com.google.common.collect.Multimap<RecipeType<?>, RecipeHolder<?>> table) {
            this.token = token;
            this.table = table;
        }
    }

    /**
     * Answers a one-slot lookup from the index, or runs the original lookup whenever the index cannot answer.
     */
    public static Optional recipeFor(Caller caller, RecipeManager manager, RecipeType type, RecipeInput input, Level level,
                                     Operation<Optional> original) {
        // The checks are exact-class. Subclasses of RecipeManager or SingleRecipeInput, and
        // managers without the Holder memo, take the original path.
        if (!enabled || caller == null || !caller.enabled || INGREDIENT == null
                || !(manager instanceof Holder holder)
                || manager.getClass() != RecipeManager.class
                || type == null || input == null || input.getClass() != SingleRecipeInput.class) {
            return original.call(manager, type, input, level);
        }
        // Only used when the probe attested every call as shipped.
        if (RecipeIndexProbe.bits != PROBE_ALL) {
            // This is logged once; the step-aside itself happens on every lookup.
            if (!warnedProbe) {
                warnedProbe = true;
                LOGGER.info("Bons and Furious: vanilla_cooking_recipe_item_index steps aside: {}; recipe lookups run " +
                                "as shipped", probeWhy());
            }
            return original.call(manager, type, input, level);
        }

        var stack = ((SingleRecipeInput) input).item();
        // An empty slot is served as shipped.
        if (stack == null || input.isEmpty()) return original.call(manager, type, input, level);

        TypeIndex ti = typeIndex(holder, manager, type);
        // unreadable table or recipe: serve it as shipped
        if (ti == null) return original.call(manager, type, input, level);

        Entry e;
        try {
            // If an ingredient test throws, nothing is cached for the item, so the next lookup
            // tries again.
            e = ti.entry(stack);
        } catch (RuntimeException ex) {
            // An ingredient test raised; let the original lookup handle it.
            return original.call(manager, type, input, level);
        }

        Optional answer = null;
        // Candidates are in table order and all sit before the indexed answer. The first one that
        // matches wins, which keeps first-match order.
        for (int i : e.others()) {
            var h = ti.order[i];
            // Recipes without an indexed ingredient are asked through their own matches.
            @SuppressWarnings({"unchecked", "rawtypes"})
            var r = h.value();
            if (((Recipe) r).matches(input, level)) {
                answer = Optional.of(h);
                break;
            }
        }
        // None of the candidates ahead of it matched, so the indexed answer stands.
        if (answer == null) answer = Optional.ofNullable(e.answer());

        ANSWERED.incrementAndGet();
        if (!caller.announced) announce(caller);

        if (SHADOW) {
            // The walk's result is returned, so SHADOW mode never changes which recipe is used.
            var fresh = original.call(manager, type, input, level);
            SHADOW_CHECKS.incrementAndGet();
            // Holders are compared by identity. Two empty results compare equal, since both sides
            // are null.
            if (fresh.orElse(null) != answer.orElse(null)
                    && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: vanilla_cooking_recipe_item_index SHADOW MISMATCH {}: {} for {} " +
                                "found {}, the index {}",
                        SHADOW_MISMATCHES.get(), caller.key, stack, fresh.orElse(null), answer.orElse(null));
            }
            return fresh;
        }
        return answer;
    }

    /**
     * Storage for a manager's index memo, implemented on the manager.
     */
    public interface Holder {
        /**
         * The memo is held as Object. Anything other than a ManagerIndex whose token is still
         * current causes a rebuild.
         */
        Object bons$cookingIndex();

        void bons$cookingIndex(Object index);
    }

    /**
     * The index of one recipe type for the manager's current generation, built on first use. Null when the recipe table
     * cannot be read or a recipe of the type cannot be indexed.
     */
    static TypeIndex typeIndex(Holder holder, RecipeManager manager, RecipeType<?> type) {
        // An index built under one generation is never read under another; a stale memo is rebuilt.
        var memo = holder.bons$cookingIndex();
        // A memo counts only if the manager's table is the same object and no tag rebind has been
        // counted since its token.
        ManagerIndex mi = memo instanceof ManagerIndex m && RecipeGenerationToken.current(manager, m.token) ? m : null;
        if (mi == null) {
            var token = RecipeGenerationToken.token(manager);
            var all = token == null ? null : token.recipes();
            // Only an ImmutableMultimap is indexed. Tokens compare tables by identity and cannot
            // see changes made in place.
            if (!(all instanceof com.google.common.collect.ImmutableMultimap<?, ?>)) return null;
            //noinspection unchecked
            mi = new ManagerIndex(token, (com.google.common.collect.Multimap<RecipeType<?>, RecipeHolder<?>>) all);
            // Concurrent rebuilds may each store a memo; the last store stays, and each stored
            // memo is built from its own token.
            holder.bons$cookingIndex(mi);
        }

        var ti = mi.types.get(type);
        if (ti == null) {
            try {
                // Guava's Multimap.get returns an empty collection for an absent type. That yields
                // an index whose lookups come out empty.
                ti = new TypeIndex(mi.table.get(type));
            } catch (RuntimeException e) {
                // A recipe we cannot read. Serve the walk.
                return null;
            }
            var prev = mi.types.putIfAbsent(type, ti);
            if (prev != null) ti = prev;
            else TABLES.incrementAndGet();
        }
        return ti;
    }

    private static void announce(Caller c) {
        // Set before logging, so each caller's line is written on its first answered lookup.
        c.announced = true;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_cooking_recipe_item_index: one-slot cooking recipe lookups are answered " +
                    "from a first-match index per input item{}",
                    SHADOW ? " (SHADOW MODE: the walk runs every time and is compared)" : "");
        }
        LOGGER.info("Bons and Furious: {} applies ({})", c.key, c.what);
    }

    static String probeWhy() {
        int b = RecipeIndexProbe.bits;
        String probeNote = RecipeIndexProbe.note;
        // Zero bits with no note means the probe never recorded anything.
        if (b == 0 && probeNote.isEmpty()) return "its probe did not run (the layer switch is off or its guard does not match)";

        var why = new ArrayList<String>();
        // Example: bits 5 lack PROBE_COOKING, giving "AbstractCookingRecipe.matches is not as
        // shipped".
        if ((b & PROBE_MANAGER) == 0) why.add("RecipeManager.getRecipeFor is not as shipped");
        if ((b & PROBE_COOKING) == 0) why.add("AbstractCookingRecipe.matches is not as shipped");
        if ((b & PROBE_INGREDIENT) == 0) why.add("Ingredient.test is not as shipped");
        return String.join("; ", why) + (probeNote.isEmpty() ? "" : " (" + probeNote + ")");
    }

    /**
     * Records what the probe attested, as {@code PROBE_*} bits, and an optional note.
     */
    public static void probe(int bits, String note) {
        RecipeIndexProbe.bits = bits;
        // A null note is stored as "", so probeWhy can call isEmpty on it.
        RecipeIndexProbe.note = note == null ? "" : note;
    }
}
