/*
 * Checks that refreshDimensions on a BornInChaosMob whose size has not changed posts no
 * EntityEvent.Size and keeps the very same bounding box object. A bus listener counts only this
 * mob's events. The first refresh posts one event and the second posts none. With
 * RefreshSkip.alwaysEnabled off, a third refresh posts again and yields a new box.
 */
package bons.furious.mob_refresh_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.mob_refresh_c49.RefreshSkip;
import net.mcreator.borninchaosv.entity.BornInChaosMob;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityEvent;
import org.junit.jupiter.api.Test;

class RefreshSkipTest {
    @Test
    void unchangedMobRefreshPostsNothingAndKeepsItsBox() {
        BornInChaosMob mob = new BornInChaosMob();
        int[] posted = {0};
        NeoForge.EVENT_BUS.addListener(EntityEvent.Size.class, e -> {
            // The identity check drops Size events that other entities post on the shared bus.
            if (e.getEntity() == mob) posted[0]++;
        });
        mob.setPos(1.5D, 64.0D, -2.5D);
        mob.refreshDimensions();
        assertEquals(1, posted[0]);
        AABB box = mob.getBoundingBox();
        mob.refreshDimensions();
        assertEquals(1, posted[0]);
        // assertSame tests identity, so the unchanged refresh must not replace the box even with
        // an equal copy.
        assertSame(box, mob.getBoundingBox());

        RefreshSkip.alwaysEnabled = false;
        try {
            mob.refreshDimensions();
            assertEquals(2, posted[0]);
            // The forced refresh must both post (count 2) and install a different box object.
            assertNotSame(box, mob.getBoundingBox());
        } finally {
            RefreshSkip.alwaysEnabled = true;
        }
    }
}
