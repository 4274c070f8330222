// Stand-in for NeoForge's RenderFrameEvent: only the members this project calls or its mixins name.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    public static class Pre extends RenderFrameEvent {
    }

    public static class Post extends RenderFrameEvent {
    }
}
