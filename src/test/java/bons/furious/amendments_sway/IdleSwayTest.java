/*
 * Checks that WallLanternBlock.entityInside sends a network message, counted by
 * NetworkHelper.sent, only when the entity's current position differs from its previous xo/yo/zo.
 * With AmendmentsSway.enabled false, even an entity that has not moved makes it send.
 */
package bons.furious.amendments_sway;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.amendments_sway.AmendmentsSway;
import net.mehvahdjukaar.amendments.common.block.WallLanternBlock;
import net.mehvahdjukaar.moonlight.api.platform.network.NetworkHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

class IdleSwayTest {
    @Test
    void onlyMovedEntitiesMakeTheLanternSway() {
        WallLanternBlock lantern = new WallLanternBlock();
        Entity entity = new Entity() {};
        // Setting the current position equal to the previous one makes the entity count as not
        // moved.
        entity.setPos(1, 2, 3);
        entity.xo = 1;
        entity.yo = 2;
        entity.zo = 3;
        // The send counter is a shared static, so each check is relative to this snapshot.
        int before = NetworkHelper.sent;
        lantern.entityInside(null, null, BlockPos.ZERO, entity);
        assertEquals(before, NetworkHelper.sent);

        // Changing only the previous x, from 1 to 0.5, is enough movement to send one message.
        entity.xo = 0.5;
        lantern.entityInside(null, null, BlockPos.ZERO, entity);
        assertEquals(before + 1, NetworkHelper.sent);

        // The entity is still again, so the send at 105 comes only from the switch being off.
        entity.xo = 1;
        AmendmentsSway.enabled = false;
        try {
            lantern.entityInside(null, null, BlockPos.ZERO, entity);
        } finally {
            AmendmentsSway.enabled = true;
        }
        assertEquals(before + 2, NetworkHelper.sent);
    }
}
