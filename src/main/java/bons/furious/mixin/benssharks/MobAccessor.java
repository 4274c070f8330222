/*
 * Exposes Mob's targetSelector field through a generated getter. Callers cast a Mob to this
 * interface to reach that mob's target goal selector.
 */
package bons.furious.mixin.benssharks;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = Mob.class, remap = false)
public interface MobAccessor {
    @Accessor(value = "targetSelector", remap = false)
    GoalSelector bons$sharksTargetSelector();
}
