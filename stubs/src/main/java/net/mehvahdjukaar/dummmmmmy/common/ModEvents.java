// Stand-in for Dummmmmmy's ModEvents: only the members this project calls or its mixins name.
package net.mehvahdjukaar.dummmmmmy.common;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

public class ModEvents {
    public static void onEntityJoinWorld(Entity entity) {
        if (entity instanceof PathfinderMob mob) {
            mob.goalSelector.addGoal(0, new AvoidEntityGoal<>(mob, TargetDummyEntity.class, 8.0F, 1.0D, 1.0D, e -> true));
            mob.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(mob, TargetDummyEntity.class, 10, true, false, e -> true));
        }
    }
}
