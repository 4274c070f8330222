/*
 * Checks that ClientIntegration.onRenderGui keeps the same reflective Method in gogglesCheck
 * across calls while GogglesMemo.enabled is true. It also checks that one call with the flag off
 * leaves a different Method object there.
 */
package bons.furious.createsolar_c49;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.patch.createsolar_c49.GogglesMemo;
import com.hachirouwu.createsolar.ClientIntegration;
import java.lang.reflect.Method;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import org.junit.jupiter.api.Test;

class GogglesMemoTest {
    @Test
    void theGogglesMethodIsLookedUpOnce() {
        ClientIntegration.onRenderGui(new RenderGuiEvent.Post());
        Method first = ClientIntegration.gogglesCheck;
        assertNotNull(first);
        ClientIntegration.onRenderGui(new RenderGuiEvent.Post());
        assertSame(first, ClientIntegration.gogglesCheck);

        // The finally block turns the flag back on even if the call throws, so later tests see it
        // enabled.
        GogglesMemo.enabled = false;
        try {
            ClientIntegration.onRenderGui(new RenderGuiEvent.Post());
        } finally {
            GogglesMemo.enabled = true;
        }
        assertNotSame(first, ClientIntegration.gogglesCheck);
    }
}
