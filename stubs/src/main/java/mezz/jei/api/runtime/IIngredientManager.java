// Stand-in for the targeted mod's IIngredientManager: only the members this project calls or its mixins name.
package mezz.jei.api.runtime;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;

public interface IIngredientManager {
    Collection<ItemStack> getAllItemStacks();
}
