/*
 * Checks that SkySample.skyPerTick and fogPerTick reuse one sample within a client tick. Over two
 * ticks of three frames each, the counting operation runs four times, once for sky and once for
 * fog per tick. Resampling on every call would give 2 × 3 × 2 = 12.
 */
package bons.furious.vanilla_sky_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.vanilla_sky_c49.SkySample;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class SkyTickTest {
    @Test
    void skyAndFogAreSampledOnceAClientTick() {
        RenderSystem.initRenderThread();
        ClientLevel level = new ClientLevel() {
            @Override
            public DimensionSpecialEffects effects() { return new DimensionSpecialEffects.OverworldEffects(); }
        };
        int[] samples = {0};
        // The wrapped operation counts its calls and returns a fixed vector.
        Operation<Vec3> sample = args -> { samples[0]++; return new Vec3(0.5, 0.6, 0.7); };
        Vec3 camera = new Vec3(1, 70, 1);
        Minecraft minecraft = new Minecraft();
        for (int tick = 0; tick < 2; tick++) {
            // Each minecraft.tick() starts a new tick, after which the first sky call and the
            // first fog call each sample afresh.
            minecraft.tick();
            for (int frame = 0; frame < 3; frame++) {
                SkySample.skyPerTick(camera, null, sample, level, null);
                SkySample.fogPerTick(camera, null, sample, level, 1f);
            }
        }
        assertEquals(4, samples[0]);
    }
}
