/*
 * Measures per-thread allocation to check two Lionfish API patches. FluidEventGate skips building
 * the fluid render-type event while nothing listens, yet still delivers it once a listener is
 * added. BoxRotations lets a model part reuse one quaternion and still gives the same pose as
 * rotating Z, then Y, then X.
 */
package bons.furious.lionfishapi_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.lionfishapi_c49.BoxRotations;
import bons.furious.patch.lionfishapi_c49.FluidEventGate;
import com.github.L_Ender.lionfishapi.client.event.EventGetFluidRenderType;
import com.github.L_Ender.lionfishapi.client.model.tools.BasicModelPart;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.lang.management.ManagementFactory;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class LionfishApiTest {
    /**
     * Number of timed runs; each test demands at least 16 bytes saved per run.
     */
    private static final int CALLS = 500;

    /** Bytes this thread allocates over CALLS runs of the action. */
    private static long allocated(Runnable action) {
        // Uses the JDK's com.sun.management extension, which reports the bytes allocated by the
        // current thread.
        var threads = (com.sun.management.ThreadMXBean) ManagementFactory.getThreadMXBean();
        // One untimed run first, so allocations made on first use are not counted.
        action.run();
        long before = threads.getCurrentThreadAllocatedBytes();
        for (int i = 0; i < CALLS; i++) action.run();
        return threads.getCurrentThreadAllocatedBytes() - before;
    }

    @Test
    void unheardFluidEventIsNotBuilt() {
        FluidState water = new FluidState(null);
        // With no listener, the lookup for this fluid state returns null.
        assertNull(ItemBlockRenderTypes.getRenderLayer(water));
        long gated = allocated(() -> ItemBlockRenderTypes.getRenderLayer(water));
        FluidEventGate.enabled = false;
        long posted;
        try {
            posted = allocated(() -> ItemBlockRenderTypes.getRenderLayer(water));
        } finally {
            FluidEventGate.enabled = true;
        }
        // The gated path must allocate at least 16 bytes less per call than posting: 8000 bytes
        // over 500 calls.
        assertTrue(gated + 16L * CALLS <= posted, gated + " vs " + posted);

        int[] heard = {0};
        // Once a listener is registered, the event must be built and delivered to it exactly once.
        NeoForge.EVENT_BUS.addListener(EventGetFluidRenderType.class, e -> heard[0]++);
        ItemBlockRenderTypes.getRenderLayer(water);
        assertEquals(1, heard[0]);
    }

    @Test
    void partRotationReusesOneQuaternion() {
        RenderSystem.initRenderThread();
        BasicModelPart part = new BasicModelPart();
        part.rotateAngleX = 0.5F;
        part.rotateAngleZ = 1.0F;
        PoseStack stack = new PoseStack();
        part.translateAndRotate(stack);
        // rotateZYX takes its angles in Z, Y, X order, so 1.0 and 0.5 match rotateAngleZ and
        // rotateAngleX with no Y rotation; each entry may differ by at most 1e-6.
        assertTrue(stack.last().pose().equals(new Matrix4f().rotateZYX(1.0F, 0.0F, 0.5F), 1.0E-6F));
        // Both measurements allocate a new PoseStack per run, so that cost cancels out in the
        // comparison.
        long reused = allocated(() -> part.translateAndRotate(new PoseStack()));
        BoxRotations.enabled = false;
        long fresh;
        try {
            fresh = allocated(() -> part.translateAndRotate(new PoseStack()));
        } finally {
            BoxRotations.enabled = true;
        }
        assertTrue(reused + 16L * CALLS <= fresh, reused + " vs " + fresh);
    }
}
