/*
 * Checks that MMRenderType.getGlowingEffect hands back render types that share one state object
 * per texture while EffectStates is on. state reads the private state field of the returned type's
 * runtime class by reflection. The test therefore compares the state each call holds rather than
 * the render type itself.
 */
package bons.furious.mowziesmobs_client_c49;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.mowziesmobs_client_c49.EffectStates;
import com.bobmowzie.mowziesmobs.client.render.MMRenderType;
import java.lang.reflect.Field;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class EffectStatesTest {
    private static Object state(RenderType type) throws ReflectiveOperationException {
        // getDeclaredField runs on the runtime class, not RenderType, so the field must be
        // declared on that exact class.
        Field f = type.getClass().getDeclaredField("state");
        f.setAccessible(true);
        return f.get(type);
    }

    @Test
    void glowingEffectKeepsItsStatePerTexture() throws ReflectiveOperationException {
        ResourceLocation a = ResourceLocation.fromNamespaceAndPath("mowziesmobs", "test_glow_a");
        ResourceLocation b = ResourceLocation.fromNamespaceAndPath("mowziesmobs", "test_glow_b");
        Object first = state(MMRenderType.getGlowingEffect(a));
        assertSame(first, state(MMRenderType.getGlowingEffect(a)));
        // A different texture must get a different state.
        assertNotSame(first, state(MMRenderType.getGlowingEffect(b)));
        EffectStates.enabled = false;
        try {
            // With EffectStates off, a call for texture a builds a new state, not the one kept
            // earlier.
            assertNotSame(first, state(MMRenderType.getGlowingEffect(a)));
        } finally {
            EffectStates.enabled = true;
        }
    }
}
