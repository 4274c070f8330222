// Stand-in for the targeted mod's RecipeTransferManager: only the members this project calls or its mixins name.
package mezz.jei.library.recipes;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class RecipeTransferManager {
    private final Set<AbstractContainerMenu> unsupportedMenus = new HashSet<>();

    public Optional<MenuType<?>> getMenuType(AbstractContainerMenu menu) {
        if (unsupportedMenus.contains(menu)) return Optional.empty();
        try {
            return Optional.of(menu.getType());
        } catch (UnsupportedOperationException e) {
            unsupportedMenus.add(menu);
            return Optional.empty();
        }
    }
}
