// Stand-in for the targeted mod's LBItems: only the members this project calls or its mixins name.
package dev.xkmc.l2backpack.init.registrate;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.component.ItemContainerContents;

public class LBItems {
    public static DataComponentType<ItemContainerContents> BAG_CONTENT = new DataComponentType<>() {};
}
