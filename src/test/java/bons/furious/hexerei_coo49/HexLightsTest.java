/*
 * Checks two HexLights switches on Hexerei's LightManager. The first test shows
 * getDynamicLightLevel answering 0 with no source and the source's level with one. It then forces
 * the mirrored count to zero while a source remains, to show that the fast path answers without
 * scanning and that turning fastPath off brings the scan back. The second test shows
 * shouldUpdateDynamicLight false while lightsOff is set.
 */
package bons.furious.hexerei_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.hexerei_coo49.HexLights;
import net.joefoxe.hexerei.light.LambHexereiDynamicLight;
import net.joefoxe.hexerei.light.LightManager;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;

class HexLightsTest {
    /**
     * Reports level 12 at every position, so any scan that reaches it returns 12.
     */
    private static final LambHexereiDynamicLight TORCH = pos -> 12.0;

    @Test
    void lightLookupAnswersZeroAtOnceWhileNoSourceIsRegistered() {
        // Starts from no sources, since the manager's state is static and may hold sources from
        // earlier calls.
        LightManager.clearLightSources();
        assertEquals(0.0, LightManager.getDynamicLightLevel(BlockPos.ZERO));
        LightManager.addLightSource(TORCH);
        assertEquals(12.0, LightManager.getDynamicLightLevel(BlockPos.ZERO));
        LightManager.removeLightSource(TORCH);
        assertEquals(0.0, LightManager.getDynamicLightLevel(BlockPos.ZERO));

        // A count that reads zero while a source is registered: the fast path answers without
        // scanning; with it off the scan runs.
        LightManager.addLightSource(TORCH);
        HexLights.mirror(0);
        try {
            assertEquals(0.0, LightManager.getDynamicLightLevel(BlockPos.ZERO));
            HexLights.fastPath = false;
            assertEquals(12.0, LightManager.getDynamicLightLevel(BlockPos.ZERO));
        } finally {
            // Restores the switch and removes TORCH, so later tests start without this source.
            HexLights.fastPath = true;
            LightManager.removeLightSource(TORCH);
        }
    }

    @Test
    void bundledDynamicLightsAreOff() {
        assertFalse(LightManager.shouldUpdateDynamicLight());
        HexLights.lightsOff = false;
        try {
            assertTrue(LightManager.shouldUpdateDynamicLight());
        } finally {
            HexLights.lightsOff = true;
        }
    }
}
