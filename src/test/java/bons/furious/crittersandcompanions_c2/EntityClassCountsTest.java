/*
 * Verifies that EntityClassCounts keeps a per-level count for an entity class tracked by its data
 * file. ServerLevel's tracking callbacks raise the count when a TargetDummyEntity starts being
 * tracked and lower it when tracking ends.
 */
package bons.furious.crittersandcompanions_c2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;
import net.mehvahdjukaar.dummmmmmy.common.TargetDummyEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class EntityClassCountsTest {
    @Test
    void trackedEntitiesAreCountedPerLevel() {
        ServerLevel level = new ServerLevel();
        // The override ties the dummy to this level, so the callbacks update this level's count.
        TargetDummyEntity dummy = new TargetDummyEntity() {
            @Override
            public Level level() { return level; }
        };
        int index = EntityClassCounts.trackedIndex(TargetDummyEntity.class.getName());
        assertTrue(index >= 0, "the data file of goal_presence_gates tracks TargetDummyEntity");
        // Before any tracking, count reports -1 for this level rather than 0.
        assertEquals(-1, EntityClassCounts.count(level, index));
        ServerLevel.EntityCallbacks callbacks = level.new EntityCallbacks();
        callbacks.onTrackingStart(dummy);
        assertEquals(1, EntityClassCounts.count(level, index));
        callbacks.onTrackingEnd(dummy);
        // Once the only tracked dummy has left, none reports true for this level and index.
        assertTrue(EntityClassCounts.none(level, index));
    }
}
