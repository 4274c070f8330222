package bons.furious.patch.vanilla_cooking_recipe_index;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Which recipes {@code RecipeManager.getRecipeFor} was answering from, and whether they still are: the identity of the
 * manager's {@code byType} table together with a count of {@link TagsUpdatedEvent}s.
 */
public final class RecipeGenerationToken {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static final VarHandle RECIPES;

    /**
     * Incremented on every tag rebind; a change makes every earlier token stale.
     */
    private static final AtomicInteger TAGS = new AtomicInteger();
    /**
     * listening is set after the first listen attempt, whether or not it succeeded. noListener is
     * set only when registration failed.
     */
    private static volatile boolean listening;
    private static volatile boolean noListener;

    /**
     * Whether the recipe table can be read at all. When it cannot, {@link #token} reports no generation and every caller answers
     * by the vanilla one-slot walk.
     */
    public static final boolean AVAILABLE;

    static {
        VarHandle recipes = null;
        try {
            recipes = MethodHandles.privateLookupIn(RecipeManager.class, MethodHandles.lookup())
                    .findVarHandle(RecipeManager.class, "byType", com.google.common.collect.Multimap.class);
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: vanilla_cooking_recipe_item_index cannot read the recipe table ({}); " +
                    "recipe lookups run as shipped", t.toString());
            recipes = null;
        }
        RECIPES = recipes;
        AVAILABLE = recipes != null;
    }

    private RecipeGenerationToken() {}

    /**
     * What one generation's index was built from: the recipe table, held by identity, and the tag rebind count.
     */
    public record Token(Object recipes, int tags) {
        /**
         * Tables are compared by identity, so an equal but separate table counts as a new
         * generation.
         */
        public boolean same(Token o) {
            return o != null && o.recipes == recipes && o.tags == tags;
        }
    }

    /**
     * The given manager's current generation, or null when the table cannot be read or tag rebinds cannot be counted.
     */
    public static Token token(RecipeManager manager) {
        if (!AVAILABLE) return null;
        // Registration happens lazily, on the first token request.
        if (!listening) listen();
        // Once registration has failed, no token is ever issued again.
        if (noListener) return null;
        return new Token(RECIPES.get(manager), TAGS.get());
    }

    /**
     * Whether the given manager still is the generation it was at: its generation's table, and no tag rebind since.
     */
    public static boolean current(RecipeManager manager, Token t) {
        // This reads the manager's live table, so a reload that swaps byType makes older tokens
        // stale.
        return t != null && RECIPES.get(manager) == t.recipes() && TAGS.get() == t.tags();
    }

    /**
     * Object forms of {@link #token} and {@link #current}.
     */
    public static Object tokenOf(RecipeManager manager) {
        return token(manager);
    }

    public static boolean stillCurrent(RecipeManager manager, Object token) {
        // Anything that is not a Token, including null, is not current.
        return token instanceof Token t && current(manager, t);
    }

    /**
     * The manager's recipe table.
     */
    public static com.google.common.collect.Multimap<RecipeType<?>, RecipeHolder<?>> table(RecipeManager manager) {
        // This requires AVAILABLE; RECIPES is null otherwise.
        return (com.google.common.collect.Multimap<RecipeType<?>, RecipeHolder<?>>) RECIPES.get(manager);
    }

    private static synchronized void listen() {
        // The check is repeated under the lock, so the listener is registered at most once.
        if (listening) return;
        try {
            // HIGHEST priority makes the count rise before lower-priority listeners of the same
            // event run.
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, TagsUpdatedEvent.class,
                    e -> TAGS.incrementAndGet());
        } catch (Throwable t) {
            // Without the listener a tag rebind would go unseen, so no token is handed out. Never retried.
            noListener = true;
            LOGGER.warn("Bons and Furious: vanilla_cooking_recipe_item_index cannot count tag rebinds ({}); " +
                    "recipe lookups run as shipped", t.toString());
        }
        listening = true;
    }

    /**
     * Marks a tag rebind seen outside the event listener.
     */
    public static void tagsRebound() {
        // Any call makes every token issued before it stale.
        TAGS.incrementAndGet();
    }
}
