// Stand-in for the targeted mod's GrindstoneHelper: only the members this project calls or its mixins name.
package mezz.jei.library.plugins.vanilla.grindstone;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.GrindstoneMenu;

public class GrindstoneHelper {
    static GrindstoneMenu GRINDSTONE_MENU;

    public static GrindstoneMenu getFakeGrindstoneMenu(Player player) {
        if (GRINDSTONE_MENU == null) {
            GRINDSTONE_MENU = new GrindstoneMenu(0, new Inventory(player));
        }
        return GRINDSTONE_MENU;
    }
}
