// Stand-in for the targeted mod's IPlatformIngredientHelper: only the members this project calls or its mixins name.
package mezz.jei.common.platform;

import net.minecraft.core.Holder;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public interface IPlatformIngredientHelper {
    Iterable<Holder<Item>> getSupportedItems(Holder<Enchantment> enchantment);
}
