package bons.furious.cnb_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.cnb_coo49.CnbScans;
import com.cgessinger.creaturesandbeasts.entities.CactemEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class CnbScansTest {
    /** A level that holds {@code entities} and counts its entity searches. */
    static final class World extends Level {
        final List<Entity> entities = new ArrayList<>();
        int searches;

        @Override
        public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
            searches++;
            return entities.stream().filter(e -> !e.isRemoved()).filter(type::isInstance).map(type::cast).filter(test).toList();
        }
    }

    static final class Cactem extends CactemEntity {
        final World world;
        AABB box = new AABB(0, 0, 0, 1, 1, 1);

        Cactem(World world) { this.world = world; }

        @Override
        public Level level() { return world; }

        @Override
        public AABB getBoundingBox() { return box; }
    }

    @Test
    void becomeElderSearchesOnceInNChecksAfterAMiss() {
        World world = new World();
        CactemEntity.BecomeElderGoal goal = new CactemEntity.BecomeElderGoal(new Cactem(world));
        int n = CnbScans.BecomeElder.N;
        for (int i = 0; i < n; i++) assertFalse(goal.canUse());
        assertEquals(1, world.searches);
        CnbScans.becomeElder = false;
        try {
            for (int i = 0; i < n; i++) assertFalse(goal.canUse());
            assertEquals(1 + n, world.searches);
        } finally {
            CnbScans.becomeElder = true;
        }
    }

    @Test
    void tradeHoldingAnItemChecksEveryCall() {
        World world = new World();
        world.entities.add(new ItemEntity(world, 0, 0, 0, ItemStack.EMPTY));
        CactemEntity.TradeGoal goal = new CactemEntity.TradeGoal(new Cactem(world));
        for (int i = 0; i < 3; i++) assertTrue(goal.canUse());
        assertEquals(3, world.searches);
        world.entities.clear();
        CnbScans.trade = false;
        try {
            for (int i = 0; i < 3; i++) assertFalse(goal.canUse());
            assertEquals(6, world.searches);
        } finally {
            CnbScans.trade = true;
        }
    }

    @Test
    void healReusesItsSearchWithinTheBox() {
        World world = new World();
        Cactem elder = new Cactem(world), hurt = new Cactem(world);
        world.entities.add(hurt);
        CactemEntity.HealGoal goal = new CactemEntity.HealGoal(elder);
        assertTrue(goal.canUse());
        assertTrue(goal.canUse());
        elder.box = new AABB(100, 0, 0, 101, 1, 1);
        assertFalse(goal.canUse()); // the kept cactem is outside the new box
        assertEquals(1, world.searches);
        hurt.remove(Entity.RemovalReason.KILLED);
        assertFalse(goal.canUse());
        assertEquals(2, world.searches);
        CnbScans.heal = false;
        try {
            goal.canUse();
            goal.canUse();
            assertEquals(4, world.searches);
        } finally {
            CnbScans.heal = true;
        }
    }
}
