// Stand-in for the targeted mod's NetworkAggregator: only the members this project calls or its mixins name.
package dev.architectury.impl;

import dev.architectury.networking.NetworkManager;
import dev.architectury.networking.transformers.PacketTransformer;
import java.util.List;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public class NetworkAggregator {
    /**
     * All four methods do nothing here, unlike Architectury, which registers the given types and
     * receivers.
     */
    public static void registerReceiver(NetworkManager.Side side, ResourceLocation id, List<PacketTransformer> transformers, NetworkManager.NetworkReceiver<?> receiver) {
    }

    public static void registerReceiver(NetworkManager.Side side, CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, List<PacketTransformer> transformers, NetworkManager.NetworkReceiver<?> receiver) {
    }

    public static void registerS2CType(ResourceLocation id, List<PacketTransformer> transformers) {
    }

    public static void registerS2CType(CustomPacketPayload.Type<?> type, StreamCodec<?, ?> codec, List<PacketTransformer> transformers) {
    }
}
