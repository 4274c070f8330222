// Stand-in for Minecraft's GoalSelector: only the members this project calls or its mixins name.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public Set<WrappedGoal> getAvailableGoals() { return availableGoals; }
}
