// Stand-in for the targeted mod's MapIconEvent: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.api.client.event;

public class MapIconEvent {
}
