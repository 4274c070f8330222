// Stand-in for the targeted mod's AnvilHelper: only the members this project calls or its mixins name.
package mezz.jei.library.plugins.vanilla.anvil;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Here findLevelsCost always gives -1 and setAnvilMenu ignores both stacks, unlike JEI, which
 * computes real anvil results.
 */
public class AnvilHelper {
    private static AnvilMenu ANVIL_MENU;

    public static AnvilMenu getFakeAnvilMenu(Player player) {
        if (ANVIL_MENU == null) {
            ANVIL_MENU = new AnvilMenu(0, new Inventory(player));
        }
        return ANVIL_MENU;
    }

    public static void clearCache() {
        ANVIL_MENU = null;
    }

    public static AnvilMenu setAnvilMenu(AnvilMenu menu, ItemStack left, ItemStack right) {
        return menu;
    }

    public static int findLevelsCost(ItemStack left, ItemStack right) {
        return -1;
    }
}
