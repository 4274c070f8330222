// Stand-in for Minecraft's DeltaTracker: only the members this project calls or its mixins name.
package net.minecraft.client;

public interface DeltaTracker {
}
