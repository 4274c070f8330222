/*
 * Hooks the Dummmmmmy entity-join handler at its one AvoidEntityGoal construction and its one
 * NearestAttackableTargetGoal construction. Each goal is first built by the original constructor
 * call. If the class it concerns is the target dummy entity class, the goal is then passed through
 * GoalPresenceGates.vouch with the dummmmmmyScarecrow gate, and the result replaces it in the
 * handler. All other goals are returned exactly as built.
 */
package bons.furious.mixin.goal_presence_gates;

import bons.furious.patch.goal_presence_gates.GoalPresenceGates;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Predicate;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Rides Dummmmmmy's own goal registrations: goals it creates against the target dummy class
 * are vouched with the scarecrow presence gate.
 */
@Mixin(targets = "net.mehvahdjukaar.dummmmmmy.common.ModEvents", remap = false)
public abstract class DummmmmmyScarecrowVouchMixin {

    /**
     * With require and allow both set to one, mixin application fails unless exactly one matching
     * constructor call exists. A change to the handler therefore shows up at load time rather than
     * silently skipping the vouch.
     */
    @WrapOperation(
            method = "onEntityJoinWorld(Lnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "NEW", target = "(Lnet/minecraft/world/entity/PathfinderMob;" +
                    "Ljava/lang/Class;FDDLjava/util/function/Predicate;)" +
                    "Lnet/minecraft/world/entity/ai/goal/AvoidEntityGoal;"),
            require = 1, allow = 1)
    private static AvoidEntityGoal bons$vouchScarecrow(
            PathfinderMob mob, Class<?> avoided, float distance, double walk, double sprint,
            Predicate<?> scares,
            Operation<AvoidEntityGoal> original) {
        AvoidEntityGoal goal = original.call(mob, avoided, distance, walk, sprint, scares);
        // The class is matched by its name string, so no compile-time reference to the dummy
        // entity class is needed. A null class skips the comparison, and the goal comes back
        // unvouched.
        return avoided != null && avoided.getName().equals("net.mehvahdjukaar.dummmmmmy.common.TargetDummyEntity")
                ? GoalPresenceGates.vouch(GoalPresenceGates.dummmmmmyScarecrow, goal, avoided) : goal;
    }

    @WrapOperation(
            method = "onEntityJoinWorld(Lnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "NEW", target = "(Lnet/minecraft/world/entity/Mob;" +
                    "Ljava/lang/Class;IZZLjava/util/function/Predicate;)" +
                    "Lnet/minecraft/world/entity/ai/goal/target/NearestAttackableTargetGoal;"),
            require = 1, allow = 1)
    private static NearestAttackableTargetGoal bons$vouchDecoy(
            Mob mob, Class<?> type, int interval, boolean mustSee, boolean mustReach,
            Predicate<?> attracts,
            Operation<NearestAttackableTargetGoal> original) {
        NearestAttackableTargetGoal goal = original.call(mob, type, interval, mustSee, mustReach, attracts);
        // This is the same name test as for the avoid goal, so both goal kinds share the single
        // scarecrow gate.
        return type != null && type.getName().equals("net.mehvahdjukaar.dummmmmmy.common.TargetDummyEntity")
                ? GoalPresenceGates.vouch(GoalPresenceGates.dummmmmmyScarecrow, goal, type) : goal;
    }
}
