// Stand-in for NeoForge's PacketDistributor: only the members this project calls or its mixins name.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

public class PacketDistributor {
    // Stands in for the messages sent to the players tracking an entity.
    public static int sentToTrackers;

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        sentToTrackers += 1 + payloads.length;
    }
}
