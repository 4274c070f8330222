// Stand-in for Minecraft's DistanceManager: only the members this project calls or its mixins name.
package net.minecraft.server.level;

public class DistanceManager {
    private final TickingTracker tickingTicketsTracker = new TickingTracker();
}
