// Stand-in for Minecraft's CustomPacketPayload: only the members this project calls or its mixins name.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
