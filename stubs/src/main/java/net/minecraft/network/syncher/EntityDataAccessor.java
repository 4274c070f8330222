// Stand-in for Minecraft's EntityDataAccessor: only the members this project calls or its mixins name.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {
}
