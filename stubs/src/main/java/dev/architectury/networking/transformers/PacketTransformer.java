// Stand-in for the targeted mod's PacketTransformer: only the members this project calls or its mixins name.
package dev.architectury.networking.transformers;

public interface PacketTransformer {
}
