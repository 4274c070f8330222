// Stand-in for Minecraft's AvoidEntityGoal: only the members this project calls or its mixins name.
package net.minecraft.world.entity.ai.goal;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected T toAvoid;
    protected final Class<T> avoidClass;
    private final Predicate<LivingEntity> avoidPredicate;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier, Predicate<LivingEntity> avoidPredicate) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.avoidPredicate = avoidPredicate;
    }

    @Override
    public boolean canUse() {
        // Searches only the mob's own box and takes the first match; Minecraft searches within
        // maxDist for the nearest one.
        List<T> found = mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox(), avoidPredicate);
        toAvoid = found.isEmpty() ? null : found.get(0);
        return toAvoid != null;
    }
}
