/*
 * Tests several behaviours of the sharks mod. BarracudaEatProcedure runs only for barracuda ticks,
 * and the BenssharksMod server tick counts only when work is queued. ItemAnimationFactory runs
 * only when the player holds a spetum in the offhand. Consecutive NearestAttackableTargetGoal
 * entries in a barracuda's targetSelector are merged into one MergedTargetGoal. The Barracuda test
 * class gives the entity a level that answers entity searches from its around list, a fixed unit
 * bounding box, and helpers to add target goals and call registerGoals. The counters the tests
 * read are shared statics, so each check is relative to a snapshot taken first.
 */
package bons.furious.benssharks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.benssharks.MergedTargetGoal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.mcreator.sharks.BenssharksMod;
import net.mcreator.sharks.entity.BarracudaEntity;
import net.mcreator.sharks.init.ItemAnimationFactory;
import net.mcreator.sharks.item.SpetumItem;
import net.mcreator.sharks.procedures.BarracudaEatProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.junit.jupiter.api.Test;

class SharksTest {
    static final class Fish extends PathfinderMob {}

    static final class Squid extends PathfinderMob {}

    /** A barracuda in a level that holds {@code around}. */
    static final class Barracuda extends BarracudaEntity {
        final List<LivingEntity> around = new ArrayList<>();
        final Level level = new Level() {
            @Override
            public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
                // The search box is ignored; matches are filtered from around by class and then by
                // the predicate, so every listed entity counts as in range.
                return around.stream().filter(type::isInstance).map(type::cast).filter(test).toList();
            }
        };

        @Override
        public Level level() { return level; }

        @Override
        public AABB getBoundingBox() { return new AABB(0, 0, 0, 1, 1, 1); }

        void target(int priority, Class<? extends LivingEntity> prey) {
            targetSelector.addGoal(priority, new NearestAttackableTargetGoal<>(this, prey, 0, false, false, null));
        }

        /**
         * Makes the protected registerGoals callable from the tests.
         */
        void register() { registerGoals(); }
    }

    private static <E extends Entity> E at(E e, double x) {
        // Only x is set, so the distance to the barracuda is measured along the x axis.
        e.setPos(x, 0, 0);
        return e;
    }

    @Test
    void procedureRunsOnlyForItsShark() {
        int n = BarracudaEatProcedure.ran;
        BarracudaEatProcedure.onEntityTick(new EntityTickEvent.Pre(new Fish()));
        assertEquals(n, BarracudaEatProcedure.ran);
        BarracudaEatProcedure.onEntityTick(new EntityTickEvent.Pre(new BarracudaEntity()));
        assertEquals(n + 1, BarracudaEatProcedure.ran);
    }

    @Test
    void serverTickWaitsForQueuedWork() {
        BenssharksMod mod = new BenssharksMod();
        int n = BenssharksMod.ticks;
        // With no queued work, the tick does not advance the ticks counter.
        mod.tick(new ServerTickEvent.Post(() -> true, null));
        assertEquals(n, BenssharksMod.ticks);
        boolean[] ran = {false};
        // Work queued with delay 1 runs on the single tick that follows.
        BenssharksMod.queueServerWork(1, () -> ran[0] = true);
        mod.tick(new ServerTickEvent.Post(() -> true, null));
        assertTrue(ran[0]);
    }

    @Test
    void itemAnimationsRunOnlyWithASpetum() {
        int n = ItemAnimationFactory.ran;
        // A player whose offhand item is the default does not trigger the animation code.
        ItemAnimationFactory.animatedItems(new PlayerTickEvent.Post(new Player() {}));
        assertEquals(n, ItemAnimationFactory.ran);
        ItemAnimationFactory.animatedItems(new PlayerTickEvent.Post(new Player() {
            @Override
            public ItemStack getOffhandItem() { return new ItemStack(new SpetumItem(), 1); }
        }));
        assertEquals(n + 1, ItemAnimationFactory.ran);
    }

    @Test
    void preyGoalsMergeKeepingTheirOrder() {
        Barracuda b = new Barracuda();
        Fish near = at(new Fish(), 1);
        // The squid at 0.5 is nearer than either fish, which stand at 1 and 5.
        b.around.addAll(List.of(at(new Fish(), 5), near, at(new Squid(), 0.5)));
        b.target(1, Player.class);
        b.target(2, Fish.class);
        b.target(3, Squid.class);
        b.register();
        // The goals are copied into a list so they can be indexed.
        List<WrappedGoal> goals = List.copyOf(b.targetSelector.getAvailableGoals());
        // After registering, two goals remain, and the second one, at priority 2, is the merged
        // goal.
        assertEquals(2, goals.size());
        assertEquals(2, goals.get(1).getPriority());
        MergedTargetGoal merged = (MergedTargetGoal) goals.get(1).getGoal();
        assertTrue(merged.canUse());
        merged.start();
        // The merged goal picks the fish at 1 over the nearer squid at 0.5, because the Fish goal
        // came before the Squid goal, and picks it over the fish at 5 because it is nearer.
        assertSame(near, b.getTarget());
    }

    @Test
    void aRunSplitByAnotherTargetGoalStaysUnmerged() {
        Barracuda b = new Barracuda();
        // The goals are added at priorities 2, 4 and 3, so in priority order the Player goal at 3
        // sits between the Fish and Squid goals.
        b.target(2, Fish.class);
        b.target(4, Squid.class);
        b.target(3, Player.class);
        b.register();
        // All three goals stay separate and none is merged.
        assertEquals(3, b.targetSelector.getAvailableGoals().size());
        assertFalse(b.targetSelector.getAvailableGoals().stream().anyMatch(w -> w.getGoal() instanceof MergedTargetGoal));
    }
}
