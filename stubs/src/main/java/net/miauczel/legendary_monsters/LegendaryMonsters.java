// Stand-in for the targeted mod's LegendaryMonsters: only the members this project calls or its mixins name.
package net.miauczel.legendary_monsters;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class LegendaryMonsters {
    // Stands in for the messages sent to every player.
    public static int sentToAll;

    public static void sendMSGToAll(CustomPacketPayload message) {
        sentToAll++;
    }
}
