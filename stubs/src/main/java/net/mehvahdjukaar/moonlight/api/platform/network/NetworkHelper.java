// Stand-in for the targeted mod's NetworkHelper: only the members this project calls or its mixins name.
package net.mehvahdjukaar.moonlight.api.platform.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

public class NetworkHelper {
    public static int sent;

    public static void sendToAllClientPlayersTrackingEntity(Entity entity, CustomPacketPayload message) {
        sent++;
    }
}
