/*
 * Checks that MagelightLanternTile.tick emits particle bursts only for lanterns near the camera,
 * under two AaLanterns switches, farSkip and distanceSkip. CountingLevel counts addParticle calls
 * instead of spawning particles. burstsAt places a lantern at x on the x axis, ticks it once and
 * returns the count. client() sets up the Minecraft options and game renderer once, before any
 * lantern ticks.
 */
package bons.furious.arsadditions_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.arsadditions_coo49.AaLanterns;
import bons.furious.patch.arsadditions_coo49.AaParticleProbe;
import com.github.jarva.arsadditions.common.block.tile.MagelightLanternTile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The camera stands at the origin; the test settings configure a particle distance of 8. */
class MagelightLanternTest {
    /**
     * A client-side level whose addParticle only counts calls.
     */
    static final class CountingLevel extends ClientLevel {
        int particles;

        CountingLevel() { isClientSide = true; }

        @Override
        public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) { particles++; }
    }

    @BeforeAll
    static void client() {
        new LevelRenderer();
        Minecraft mc = new Minecraft();
        mc.options = new Options();
        mc.gameRenderer = new GameRenderer();
    }

    static int burstsAt(int x) {
        CountingLevel client = new CountingLevel();
        // The instance initializer sets the tile's level to the counting level before tick runs.
        new MagelightLanternTile(new BlockPos(x, 0, 0), null) {{ level = client; }}.tick();
        return client.particles;
    }

    @Test
    void farSkipLeavesOutBurstsBeyondTheCull() {
        // AaParticleProbe must report ok first; note() supplies the failure message.
        assertTrue(AaParticleProbe.ok(), AaParticleProbe.note());
        // Turning distanceSkip off leaves farSkip as the only cull in this test.
        AaLanterns.distanceSkip = false;
        try {
            long skipped = AaLanterns.particlesSkippedFar;
            // A lantern 40 blocks away gives no burst and raises particlesSkippedFar by exactly
            // one.
            assertEquals(0, burstsAt(40));
            assertEquals(skipped + 1, AaLanterns.particlesSkippedFar);
            // A lantern 20 blocks away is inside the far cull and gives one burst.
            assertEquals(1, burstsAt(20));
            AaLanterns.farSkip = false;
            // With both switches off, the lantern at 40 bursts again.
            assertEquals(1, burstsAt(40));
        } finally {
            AaLanterns.farSkip = true;
            AaLanterns.distanceSkip = true;
        }
    }

    @Test
    void distanceSkipLeavesOutBurstsBeyondTheConfiguredDistance() {
        // Turning farSkip off leaves only the configured distance of 8: 16 is beyond it and gives
        // 0 bursts, while 4 is within it and gives 1.
        AaLanterns.farSkip = false;
        try {
            assertEquals(0, burstsAt(16));
            assertEquals(1, burstsAt(4));
        } finally {
            AaLanterns.farSkip = true;
        }
    }
}
