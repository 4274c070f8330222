/*
 * Adds an int presence vouch to vanilla NearestAttackableTargetGoal, exposed through
 * GoalPresenceGates.Vouched. A zero vouch leaves findTarget as vanilla. A nonzero vouch hands the
 * search to GoalPresenceGates.findTarget with the mob's level, the target type, a supplier of the
 * target field and the original findTarget.
 */
package bons.furious.mixin.goal_presence_gates;

import bons.furious.patch.goal_presence_gates.GoalPresenceGates;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Hands {@code findTarget} to {@link GoalPresenceGates#findTarget} while this goal carries a
 * nonzero presence vouch; unvouched goals run unchanged.
 */
@Mixin(value = NearestAttackableTargetGoal.class, remap = false)
public abstract class TargetGoalPresenceMixin extends TargetGoal implements GoalPresenceGates.Vouched {

    @Shadow @Final protected Class<?> targetType;
    @Shadow protected LivingEntity target;

    @Unique private int bons$presence;

    /**
     * Extending TargetGoal gives access to its inherited mob field. This constructor only
     * satisfies the compiler, since a mixin class is merged into its target and never instantiated
     * itself.
     */
    private TargetGoalPresenceMixin(Mob mob) {
        super(mob, false, false);
    }

    @WrapMethod(method = "findTarget()V")
    private void bons$presenceGate(Operation<Void> original) {
        int vouch = this.bons$presence;
        if (vouch == 0) {
            original.call();
            return;
        }
        // As with the avoid goal, the supplier lets the gate read target after the original
        // findTarget has assigned it.
        GoalPresenceGates.findTarget(vouch, this.mob.level(), this.targetType, () -> this.target, original);
    }

    @Override
    public int bons$presence() {
        return this.bons$presence;
    }

    @Override
    public void bons$presence(int vouch) {
        this.bons$presence = vouch;
    }
}
