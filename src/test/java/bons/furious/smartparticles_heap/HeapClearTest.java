package bons.furious.smartparticles_heap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import bons.furious.patch.smartparticles_heap.SmartParticlesHeap;
import net.minecraft.client.particle.ParticleEngine;
import org.junit.jupiter.api.Test;

class HeapClearTest {
    @Test
    void levelChangeEmptiesHeapAndKeepSet() {
        ParticleEngine engine = new ParticleEngine();
        engine.spHeapParticles[3] = new Object();
        engine.spKeep.add(engine.spHeapParticles[3]);
        engine.setLevel(null);
        assertNull(engine.spHeapParticles[3]);
        assertEquals(0, engine.spKeep.size());
        SmartParticlesHeap.enabled = false;
        try {
            engine.spHeapParticles[3] = new Object();
            engine.spKeep.add(engine.spHeapParticles[3]);
            engine.setLevel(null);
            assertEquals(1, engine.spKeep.size());
        } finally {
            SmartParticlesHeap.enabled = true;
        }
    }
}
