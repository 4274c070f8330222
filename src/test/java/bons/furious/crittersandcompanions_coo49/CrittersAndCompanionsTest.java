/*
 * Exercises three behaviours, each switched by a static enabled flag. Food-search goals scan for
 * entities at most once per FoodScan.INTERVAL of game time when idle. A pearl necklace lookup
 * walks a player's armour slots. A Behaviours lookup is answered from its private entries map.
 * Each test checks the flagged result, then turns the flag off inside try/finally and checks the
 * different result, restoring the flag so later tests are unaffected.
 */
package bons.furious.crittersandcompanions_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.crittersandcompanions_coo49.BehaviourFastPath;
import bons.furious.patch.crittersandcompanions_coo49.FoodScan;
import bons.furious.patch.crittersandcompanions_coo49.NecklaceLoop;
import io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.behaviour.Behaviour;
import io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.behaviour.Behaviours;
import io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.goal.LeafInsectSearchLeavesGoal;
import io.github.bonsaistudi0s.crittersandcompanions.common.entity.brain.goal.SearchFoodGoal;
import io.github.bonsaistudi0s.crittersandcompanions.common.item.PearlNecklaceItem;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CrittersAndCompanionsTest {
    /**
     * Minimal level whose game time the test sets directly. Its entity query filters the in-memory
     * list by class and predicate and ignores the box.
     */
    static final class World extends Level {
        final List<Entity> entities = new ArrayList<>();
        long time;

        @Override
        public long getGameTime() { return time; }

        @Override
        public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
            return entities.stream().filter(type::isInstance).map(type::cast).filter(test).toList();
        }
    }

    @Test
    void idleFoodSearchRunsOncePerInterval() {
        World world = new World();
        world.entities.add(new ItemEntity(world, 0, 0, 0, ItemStack.EMPTY));
        // The mob lives in world and has a unit box, so the goals' scans can see the one
        // ItemEntity added above.
        PathfinderMob mob = new PathfinderMob() {
            @Override public Level level() { return world; }
            @Override public AABB getBoundingBox() { return new AABB(0, 0, 0, 1, 1, 1); }
        };
        // Both goal types are held to the same sequence; time is reset to 100 at the start of each
        // pass so the second goal starts fresh.
        for (Goal goal : List.of(new SearchFoodGoal(mob), new LeafInsectSearchLeavesGoal(mob))) {
            world.time = 100;
            assertTrue(goal.canUse());
            assertFalse(goal.canUse()); // same tick: the search is skipped and finds nothing
            assertTrue(goal.canContinueToUse()); // continue checks always search
            // Moving forward by exactly one interval, from 100 to 100 + INTERVAL, lets the next
            // canUse search again and find the item.
            world.time += FoodScan.INTERVAL;
            assertTrue(goal.canUse());
        }
        // With FoodScan off, two canUse calls in the same tick both search and both find the item.
        FoodScan.enabled = false;
        try {
            Goal goal = new SearchFoodGoal(mob);
            assertTrue(goal.canUse());
            assertTrue(goal.canUse());
        } finally {
            FoodScan.enabled = true;
        }
    }

    @Test
    void necklaceLookupKeepsTheFirstHighestLevel() {
        // tie has the same level as high but sits later in the slots, so the test pins which of
        // two equal highest levels is returned.
        PearlNecklaceItem low = new PearlNecklaceItem(1), high = new PearlNecklaceItem(3), tie = new PearlNecklaceItem(3);
        Player player = new Player() {
            @Override
            public Iterable<ItemStack> getArmorSlots() {
                // Slot order is level 1, an empty stack, level 3, then another level 3; the lookup
                // must pass over the empty stack and keep high rather than the later tie.
                return List.of(new ItemStack(low, 1), ItemStack.EMPTY, new ItemStack(high, 1), new ItemStack(tie, 1));
            }
        };
        assertSame(high, PearlNecklaceItem.getWearing(player).orElseThrow());
        // An entity that is not a player yields an empty Optional.
        assertEquals(Optional.empty(), PearlNecklaceItem.getWearing(new ItemEntity(null, 0, 0, 0, ItemStack.EMPTY)));
        // With NecklaceLoop off, the same player gives an empty Optional, which shows the earlier
        // result came from the flagged lookup.
        NecklaceLoop.enabled = false;
        try {
            assertEquals(Optional.empty(), PearlNecklaceItem.getWearing(player)); // the stand-in's own body
        } finally {
            NecklaceLoop.enabled = true;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void behaviourLookupAnswersFromItsMapFirst() throws ReflectiveOperationException {
        Behaviours behaviours = new Behaviours();
        // entries is private, so reflection seeds it with String mapped to a known Behaviour.
        Field entries = Behaviours.class.getDeclaredField("entries");
        entries.setAccessible(true);
        Behaviour known = new Behaviour();
        ((Map<Class<?>, Object>) entries.get(behaviours)).put(String.class, known);
        assertSame(known, behaviours.the(String.class));
        assertNull(behaviours.the(Integer.class)); // unknown: the stand-in's own body answers
        // With BehaviourFastPath off, even the seeded String key returns null, which shows the
        // earlier hit came from the map.
        BehaviourFastPath.enabled = false;
        try {
            assertNull(behaviours.the(String.class));
        } finally {
            BehaviourFastPath.enabled = true;
        }
    }
}
