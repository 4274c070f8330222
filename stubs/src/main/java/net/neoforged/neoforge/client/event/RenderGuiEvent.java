// Stand-in for NeoForge's RenderGuiEvent: only the members this project calls or its mixins name.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderGuiEvent extends Event {
    public static class Post extends RenderGuiEvent {
    }
}
