/*
 * Exercises JeiDeferralPlugin's handling of VanillaPlugin recipe registration. On the render
 * thread, the anvil and grindstone lists are cut short at registration and another plugin's anvil
 * batch is held back. Once the runtime is available, the remaining recipes arrive over posted
 * render frames, and the held batch follows them. Registered off the render thread, the vanilla
 * plugin hands over its full lists at once. A registration stub records list sizes per recipe type
 * and forwards every list to a real RecipeManagerInternal, whose private recipes map is read by
 * reflection.
 */
package bons.furious.jei_deferral;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.jei_deferral.Deferral;
import bons.furious.patch.jei_deferral.JeiDeferralPlugin;
import com.mojang.blaze3d.systems.RenderSystem;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.library.plugins.vanilla.VanillaPlugin;
import mezz.jei.library.recipes.RecipeManagerInternal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class JeiDeferralTest {
    /** What VanillaPlugin hands to the registration, which passes it on to JEI's recipe manager. */
    static final class Registration implements IRecipeRegistration {
        /**
         * The JEI manager that receives every forwarded list; the test reads what it holds through
         * added.
         */
        final RecipeManagerInternal jei = new RecipeManagerInternal();
        /**
         * The size of the last list passed for each recipe type; a later call for the same type
         * overwrites the earlier count.
         */
        final Map<RecipeType<?>, Integer> registered = new HashMap<>();

        @Override
        public IIngredientManager getIngredientManager() {
            // Returns a fresh list of three stacks, each of a new Item, on every call.
            return () -> List.of(new ItemStack(new Item(), 1), new ItemStack(new Item(), 1), new ItemStack(new Item(), 1));
        }

        @Override
        public <T> void addRecipes(RecipeType<T> type, List<T> recipes) {
            registered.put(type, recipes.size());
            jei.addRecipes(type, recipes);
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> added(RecipeManagerInternal jei, RecipeType<?> type) throws Exception {
        Field f = RecipeManagerInternal.class.getDeclaredField("recipes");
        f.setAccessible(true);
        return ((Map<RecipeType<?>, List<Object>>) f.get(jei)).getOrDefault(type, List.of());
    }

    @Test
    void bookAndGrindstoneRecipesFollowOverFramesThenHeldOnes() throws Exception {
        RenderSystem.initRenderThread();
        Registration reg = new Registration();
        new VanillaPlugin().registerRecipes(reg);
        // Only three anvil recipes and no grindstone recipes are registered at this point; the
        // rest arrive later.
        assertEquals(3, reg.registered.get(RecipeTypes.ANVIL)); // repair recipes only
        assertEquals(0, reg.registered.get(RecipeTypes.GRINDSTONE));
        Object other = new Object();
        // This batch goes straight to the manager, bypassing the stub, so registered is unchanged.
        // The manager still shows three anvil recipes because the batch is held.
        reg.jei.addRecipes(RecipeTypes.ANVIL, List.of(other)); // another plugin's batch is held
        assertEquals(3, added(reg.jei, RecipeTypes.ANVIL).size());

        new JeiDeferralPlugin().onRuntimeAvailable(null);
        // Posts render frames until Deferral reports nothing left to do. The cap of 100 frames
        // makes a deferral that never finishes fail the assertion below instead of looping
        // forever.
        for (int frame = 0; frame < 100 && Deferral.busy(); frame++) {
            NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
        }
        assertFalse(Deferral.busy());
        List<Object> anvil = added(reg.jei, RecipeTypes.ANVIL);
        // Seven anvil recipes: the three from registration, three more added over frames, and the
        // held one last at index 6.
        assertEquals(7, anvil.size());
        assertSame(other, anvil.get(6));
        assertEquals(3, added(reg.jei, RecipeTypes.GRINDSTONE).size());

        // JEI starting off the render thread builds its full lists itself
        Registration offThread = new Registration();
        // Runs on a new thread and joins it, so this registration happens away from the render
        // thread initialised above.
        Thread t = new Thread(() -> new VanillaPlugin().registerRecipes(offThread));
        t.start();
        t.join();
        assertEquals(6, offThread.registered.get(RecipeTypes.ANVIL));
        assertEquals(3, offThread.registered.get(RecipeTypes.GRINDSTONE));
    }
}
