/*
 * Checks that waypoint additions made during a client tick are saved together, once, when the
 * tick's Post event is posted, and are saved one by one when W2w2Saves.enabled is off. The
 * settings object is swapped for one that only counts saveWaypoints calls.
 */
package bons.furious.w2w2_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.w2w2_coo49.W2w2Saves;
import fr.shoqapik.w2w2.XaeronCompatibility;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import xaero.common.minimap.waypoints.WaypointWorld;
import xaero.common.settings.ModSettings;

class WaypointSavesTest {
    @Test
    void savesOfOneTickAreWrittenOnceAtItsEnd() {
        new Minecraft();
        int[] saves = {0};
        XaeronCompatibility.settings = new ModSettings() {
            @Override
            public void saveWaypoints(WaypointWorld world) { saves[0]++; }
        };
        XaeronCompatibility.world = new WaypointWorld();
        XaeronCompatibility.addWaypoint(BlockPos.ZERO, "a");
        XaeronCompatibility.addWaypoint(new BlockPos(1, 2, 3), "b");
        // Both additions are held back until the tick ends.
        assertEquals(0, saves[0]);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(1, saves[0]);
        W2w2Saves.enabled = false;
        try {
            XaeronCompatibility.addWaypoint(BlockPos.ZERO, "c");
            XaeronCompatibility.addWaypoint(BlockPos.ZERO, "d");
            // With batching off, each addition saves at once: 1 from the tick plus 2 gives 3.
            assertEquals(3, saves[0]);
        } finally {
            W2w2Saves.enabled = true;
        }
    }
}
