/*
 * Replaces Ars Nouveau's PerkUtil.getPerksFromLiving with a loop over an entity's armor slots. It
 * uses the shadowed getPerkHolder to find each stack's holder and gathers all of their perk
 * instances into one new list.
 */
package bons.furious.mixin.ars_nouveau;

import com.hollingsworth.arsnouveau.api.perk.PerkInstance;
import com.hollingsworth.arsnouveau.api.util.PerkUtil;
import com.hollingsworth.arsnouveau.common.items.data.ArmorPerkHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = PerkUtil.class, remap = false)
public abstract class PerkUtilMixin {
    @Shadow
    public static ArmorPerkHolder getPerkHolder(ItemStack stack) {
        // Never runs: Mixin links this shadow to the real PerkUtil.getPerkHolder, so the body
        // exists only so the method compiles.
        throw new AssertionError();
    }

    @Overwrite
    public static List<PerkInstance> getPerksFromLiving(LivingEntity living) {
        var perkInstances = new ArrayList<PerkInstance>();
        for (var stack : living.getArmorSlots()) {
            var holder = getPerkHolder(stack);
            // Stacks with no perk holder add nothing, so an entity with no holders gets an empty
            // list.
            if (holder == null) continue;
            perkInstances.addAll(holder.getPerkInstances(stack));
        }
        return perkInstances;
    }
}
