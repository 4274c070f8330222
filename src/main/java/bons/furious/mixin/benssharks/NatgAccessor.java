/*
 * Exposes three fields of NearestAttackableTargetGoal through generated read-only getters: the
 * prey class it searches for, its random interval and its targeting conditions. Callers cast a
 * goal instance to this interface, and nothing here changes the fields.
 */
package bons.furious.mixin.benssharks;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = NearestAttackableTargetGoal.class, remap = false)
public interface NatgAccessor {
    @Accessor(value = "targetType", remap = false)
    Class<? extends LivingEntity> bons$sharksPreyType();

    @Accessor(value = "randomInterval", remap = false)
    int bons$sharksPreyInterval();

    @Accessor(value = "targetConditions", remap = false)
    TargetingConditions bons$sharksPreyConditions();
}
