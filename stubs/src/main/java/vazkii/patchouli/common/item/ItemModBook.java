// Stand-in for the targeted mod's ItemModBook: only the members this project calls or its mixins name.
package vazkii.patchouli.common.item;

import net.minecraft.world.item.Item;

public class ItemModBook extends Item {
}
