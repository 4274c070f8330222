/*
 * Checks that, while GoalPresenceGates is enabled and no dummy is present, the avoid goal added to
 * a mob by ModEvents.onEntityJoinWorld answers canUse without walking the level's entities.
 * WalkedLevel counts the walks. canUse is false either way, but the count reaches one only with
 * the gate off.
 */
package bons.furious.goal_presence_gates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import bons.furious.client_shake_gate.EntityWalkSkipTest.WalkedLevel;
import bons.furious.patch.goal_presence_gates.GoalPresenceGates;
import net.mehvahdjukaar.dummmmmmy.common.ModEvents;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class ScarecrowGateTest {
    @Test
    void avoidGoalWalksNothingWhileNoDummyIsThere() {
        WalkedLevel level = new WalkedLevel();
        PathfinderMob mob = new PathfinderMob() {
            @Override
            public Level level() { return level; }
        };
        // Registers the mob with the level's entity tracking before the join event handles it.
        level.new EntityCallbacks().onTrackingStart(mob);
        ModEvents.onEntityJoinWorld(mob);
        // Takes the first goal in the selector; the test relies on the join event having added the
        // avoid goal there.
        Goal avoid = mob.goalSelector.getAvailableGoals().iterator().next().getGoal();
        assertFalse(avoid.canUse());
        assertEquals(0, level.walks);
        GoalPresenceGates.enabled = false;
        try {
            assertFalse(avoid.canUse());
            assertEquals(1, level.walks);
        } finally {
            GoalPresenceGates.enabled = true;
        }
    }
}
