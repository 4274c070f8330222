// Stand-in for the targeted mod's SpetumItem: only the members this project calls or its mixins name.
package net.mcreator.sharks.item;

import net.minecraft.world.item.Item;

public class SpetumItem extends Item {
}
