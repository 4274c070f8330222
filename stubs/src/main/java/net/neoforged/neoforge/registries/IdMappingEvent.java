// Stand-in for NeoForge's IdMappingEvent: only the members this project calls or its mixins name.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class IdMappingEvent extends Event {
}
