/*
 * Checks that the leader lookup of umvuthana and elokosa followers reuses a leader already found
 * while it stays close, instead of asking the level by UUID on each call. Lookups is a Level whose
 * entity getter counts get(UUID) calls and answers only for its own Leader. The lookups helper
 * puts the leader 10 blocks away for two getLeader calls, then 40 away for one more. It returns
 * the count after the near pair and after the far call.
 */
package bons.furious.mowziesmobs_c49;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.mowziesmobs_c49.LeaderCache;
import com.bobmowzie.mowziesmobs.server.entity.elokosa.EntityElokosaFollower;
import com.bobmowzie.mowziesmobs.server.entity.umvuthana.EntityUmvuthanaFollower;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class LeaderCacheTest {
    /**
     * A unit box moved to the entity's position, so the box follows setPos whenever
     * makeBoundingBox is called.
     */
    static AABB box(Entity e) { return new AABB(0, 0, 0, 1, 1, 1).move(e.getX(), e.getY(), e.getZ()); }

    static final class Leader extends LivingEntity {
        /**
         * A random id per leader keeps the leaders of the two levels apart.
         */
        final UUID id = UUID.randomUUID();
        final Level home;

        Leader(Level home) { this.home = home; }

        @Override
        public Level level() { return home; }

        @Override
        public UUID getUUID() { return id; }

        @Override
        protected AABB makeBoundingBox() { return box(this); }
    }

    /** A level whose entity-by-id lookups are counted; it holds the leader. */
    static final class Lookups extends Level {
        /**
         * The leader is built with this level as its home, so its level() and the lookup agree.
         */
        final Leader leader = new Leader(this);
        int lookups;

        @Override
        public LevelEntityGetter<Entity> getEntities() {
            return new LevelEntityGetter<>() {
                @Override
                public Entity get(UUID id) { lookups++; return id.equals(leader.id) ? leader : null; }

                @Override
                public <U extends Entity> void get(EntityTypeTest<Entity, U> test, AABB box, AbortableIterationConsumer<U> consumer) {}
            };
        }
    }

    /** Lookups made by two getLeader calls with the leader 10 blocks away, then by one with it 40 blocks away. */
    private static int[] lookups(Lookups level, Supplier<LivingEntity> getLeader) {
        level.leader.setPos(10, 0, 0);
        assertSame(level.leader, getLeader.get());
        assertSame(level.leader, getLeader.get());
        // near is taken after both near calls; the far call's extra lookups show only in the
        // second value.
        int near = level.lookups;
        level.leader.setPos(40, 0, 0);
        getLeader.get();
        return new int[] {near, level.lookups};
    }

    @Test
    void followersKeepTheirNearLeader() {
        Lookups a = new Lookups();
        EntityUmvuthanaFollower umvuthana = new EntityUmvuthanaFollower() {
            @Override
            public Level level() { return a; }

            @Override
            protected AABB makeBoundingBox() { return box(this); }
        };
        umvuthana.setPos(0, 0, 0);
        umvuthana.setLeaderUUID(Optional.of(a.leader.id));
        // {1, 2}: the first near call looks up, the second reuses it, and at 40 blocks the leader
        // is looked up again.
        assertArrayEquals(new int[] {1, 2}, lookups(a, umvuthana::getLeader));

        Lookups b = new Lookups();
        EntityElokosaFollower elokosa = new EntityElokosaFollower() {
            @Override
            public Level level() { return b; }

            @Override
            protected AABB makeBoundingBox() { return box(this); }
        };
        elokosa.setPos(0, 0, 0);
        elokosa.setLeaderUUID(Optional.of(b.leader.id));
        // The elokosa follower sits on its own level b, so its count starts from zero and must
        // show the same {1, 2}.
        assertArrayEquals(new int[] {1, 2}, lookups(b, elokosa::getLeader));

        LeaderCache.umvuthanaEnabled = false;
        try {
            // Counts carry on from the earlier run on level a: two more near calls give 4, then 5
            // after the far call, so every call looked up.
            assertArrayEquals(new int[] {4, 5}, lookups(a, umvuthana::getLeader));
        } finally {
            LeaderCache.umvuthanaEnabled = true;
        }
    }
}
