/*
 * Checks that, with WeakMenuSet on, JEI's RecipeTransferManager records a menu whose type cannot
 * be read somewhere other than its own unsupportedMenus set. It also checks that such a menu is
 * asked for its type only once. With the patch off, the stock path adds the menu to JEI's set
 * instead.
 */
package bons.furious.jei_menu_weak;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.jei_menu_weak.WeakMenuSet;
import java.lang.reflect.Field;
import java.util.Set;
import mezz.jei.library.recipes.RecipeTransferManager;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.junit.jupiter.api.Test;

class WeakMenuSetTest {
    /** A menu without a menu type; counts how often JEI asks it for one. */
    static final class Untyped extends AbstractContainerMenu {
        int asked;

        @Override
        public MenuType<?> getType() {
            asked++;
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Reads the manager's private unsupportedMenus field by reflection.
     */
    static Set<?> jeiSet(RecipeTransferManager manager) throws Exception {
        Field f = RecipeTransferManager.class.getDeclaredField("unsupportedMenus");
        f.setAccessible(true);
        return (Set<?>) f.get(manager);
    }

    @Test
    void untypedMenusAreRememberedOutsideJeisSet() throws Exception {
        RecipeTransferManager manager = new RecipeTransferManager();
        Untyped menu = new Untyped();
        manager.getMenuType(menu);
        // The second call must be answered from the remembered menu, since asked stays at one.
        manager.getMenuType(menu);
        assertEquals(1, menu.asked);
        assertEquals(0, jeiSet(manager).size());

        WeakMenuSet.enabled = false;
        try {
            // A fresh manager and a fresh menu, so nothing remembered by the patched run carries
            // over.
            RecipeTransferManager stock = new RecipeTransferManager();
            stock.getMenuType(new Untyped());
            assertEquals(1, jeiSet(stock).size());
        } finally {
            WeakMenuSet.enabled = true;
        }
    }
}
