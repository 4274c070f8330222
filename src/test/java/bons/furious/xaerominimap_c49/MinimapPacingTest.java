/*
 * Checks two pacing changes in the minimap. An element renderer whose provider yields no elements
 * is walked once and then skipped on later renders in the same tick. The radar rebuild
 * (RadarSession.update) is held off at the client tick and runs either when the radar renders or
 * after a frame. Empty counts begin, hasNext and end, so one full walk adds 3, and Session counts
 * updates. Each test turns its static flags off to show the plain behaviour and restores them in
 * finally.
 */
package bons.furious.xaerominimap_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.xaerominimap_c49.EmptyElementSkip;
import bons.furious.patch.xaerominimap_c49.RadarPacing;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.render.radar.element.RadarRenderer;
import xaero.hud.minimap.element.render.MinimapElementRenderLocation;
import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRendererHandler;
import xaero.hud.minimap.player.tracker.PlayerTrackerMinimapElementRenderer;
import xaero.hud.minimap.radar.RadarSession;

class MinimapPacingTest {
    /** A provider with no elements, counting the calls of its walk. */
    static final class Empty extends MinimapElementRenderProvider<Object, Object> {
        int calls;

        @Override
        public void begin(MinimapElementRenderLocation location, Object context) { calls++; }

        @Override
        public boolean hasNext(MinimapElementRenderLocation location, Object context) { calls++; return false; }

        @Override
        public void end(MinimapElementRenderLocation location, Object context) { calls++; }
    }

    static final class Session extends RadarSession {
        int updates;

        @Override
        public void update(ClientLevel world, Entity renderEntity, Player player) { updates++; }
    }

    @Test
    void emptyRendererSkipsItsWalkForTheRestOfTheTick() {
        Empty provider = new Empty();
        MinimapElementRendererHandler handler = new MinimapElementRendererHandler(List.of(new PlayerTrackerMinimapElementRenderer(provider)));
        handler.render(null, null, 0f, null, 1.0, null);
        handler.render(null, null, 0f, null, 1.0, null);
        // The first render walks once (begin, hasNext returning false, end: 3 calls); the second
        // finds the renderer known empty and adds nothing.
        assertEquals(3, provider.calls);
        EmptyElementSkip.enabled = false;
        try {
            handler.render(null, null, 0f, null, 1.0, null);
            // With the skip off, the third render walks again: 3 + 3 = 6.
            assertEquals(6, provider.calls);
        } finally {
            EmptyElementSkip.enabled = true;
        }
    }

    @Test
    void radarRebuildWaitsForTheMinimapOrRunsAfterTheFrame() {
        Minecraft mc = new Minecraft();
        mc.level = new ClientLevel() {};
        Session session = new Session();
        MinimapProcessor processor = new MinimapProcessor(session);
        GameRenderer frames = new GameRenderer();
        MinimapElementRendererHandler radar = new MinimapElementRendererHandler(List.of(new RadarRenderer(new Empty())));
        frames.render(null, true);
        processor.onClientTick();
        // The tick does not rebuild on its own; the update is still pending.
        assertEquals(0, session.updates);
        frames.render(null, true);
        radar.render(null, null, 0f, null, 1.0, null);
        // Rendering the radar runs the pending rebuild, giving 1.
        assertEquals(1, session.updates);
        processor.onClientTick();
        assertEquals(1, session.updates);
        frames.render(null, true);
        // With no radar render this time, the rebuild runs once the next frame renders, giving 2.
        assertEquals(2, session.updates);
        RadarPacing.hiddenEnabled = false;
        RadarPacing.deferEnabled = false;
        try {
            processor.onClientTick();
            // With both flags off, the tick rebuilds directly, giving 3.
            assertEquals(3, session.updates);
        } finally {
            RadarPacing.hiddenEnabled = true;
            RadarPacing.deferEnabled = true;
        }
    }
}
