// Stand-in for NeoForge's TagsUpdatedEvent: only the members this project calls or its mixins name.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
}
