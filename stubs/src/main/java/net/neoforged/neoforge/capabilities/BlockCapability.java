// Stand-in for NeoForge's BlockCapability: only the members this project calls or its mixins name.
package net.neoforged.neoforge.capabilities;

public final class BlockCapability<T, C> {
}
