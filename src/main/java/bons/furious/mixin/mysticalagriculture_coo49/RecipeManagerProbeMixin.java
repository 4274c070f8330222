/*
 * Accessor interface on RecipeManager at priority 3000 that reads its byType multimap, with key
 * and value types left as wildcards.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import com.google.common.collect.Multimap;

import net.minecraft.world.item.crafting.RecipeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RecipeManager.class, priority = 3000, remap = false)
public interface RecipeManagerProbeMixin {
    @Accessor("byType") Multimap<?, ?> bons$mysticalagricultureByType();
}
