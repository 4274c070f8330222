/*
 * Adds an int presence vouch to every vanilla AvoidEntityGoal, read and written through
 * GoalPresenceGates.Vouched. When canUse runs with a nonzero vouch, the decision goes to
 * GoalPresenceGates.avoidCanUse along with the mob's level, the avoided class, a supplier of
 * toAvoid and the original canUse. A zero vouch runs vanilla canUse.
 */
package bons.furious.mixin.goal_presence_gates;

import bons.furious.patch.goal_presence_gates.GoalPresenceGates;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Hands {@code canUse} to {@link GoalPresenceGates#avoidCanUse} while this goal carries a
 * nonzero presence vouch; unvouched goals run unchanged.
 */
@Mixin(value = AvoidEntityGoal.class, remap = false)
public abstract class AvoidEntityGoalPresenceMixin implements GoalPresenceGates.Vouched {

    @Shadow @Final protected PathfinderMob mob;
    @Shadow protected LivingEntity toAvoid;
    @Shadow @Final protected Class<?> avoidClass;

    /**
     * Zero means unvouched. New goals start at zero, so a goal leaves the vanilla path only after
     * something sets a vouch through the setter.
     */
    @Unique private int bons$presence;

    @WrapMethod(method = "canUse()Z")
    private boolean bons$presenceGate(Operation<Boolean> original) {
        int vouch = this.bons$presence;
        if (vouch == 0) return original.call();

        // A supplier rather than a value lets the gate read toAvoid at whatever point it chooses,
        // such as after running the original canUse, which is what assigns that field.
        return GoalPresenceGates.avoidCanUse(
                vouch, this.mob.level(), this.avoidClass, () -> this.toAvoid, original);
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
