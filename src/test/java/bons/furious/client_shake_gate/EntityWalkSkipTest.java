package bons.furious.client_shake_gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.client_shake_gate.EntityWalks;
import bons.furious.patch.client_shake_gate.ShakeGate;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

public class EntityWalkSkipTest {
    /** A level whose entity-section walks are counted. */
    public static final class WalkedLevel extends ServerLevel {
        public int walks;

        @Override
        public LevelEntityGetter<Entity> getEntities() {
            return new LevelEntityGetter<>() {
                @Override
                public Entity get(UUID id) { return null; }

                @Override
                public <U extends Entity> void get(EntityTypeTest<Entity, U> test, AABB box, AbortableIterationConsumer<U> consumer) { walks++; }
            };
        }
    }

    @Test
    void markedSearchLeavesItsWalkOut() {
        WalkedLevel level = new WalkedLevel();
        assertTrue(EntityWalks.markUnused("test", level, Entity.class));
        try {
            assertTrue(level.getEntitiesOfClass(Entity.class, null).isEmpty());
        } finally {
            EntityWalks.unmark();
        }
        assertEquals(0, level.walks);
        ShakeGate.walkSkip = false;
        try {
            assertFalse(EntityWalks.markUnused("test", level, Entity.class));
            level.getEntitiesOfClass(Entity.class, null);
            assertEquals(1, level.walks);
        } finally {
            ShakeGate.walkSkip = true;
        }
    }
}
