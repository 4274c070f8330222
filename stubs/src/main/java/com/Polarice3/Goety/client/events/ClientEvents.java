// Stand-in for Goety's ClientEvents: only the members this project calls or its mixins name.
package com.Polarice3.Goety.client.events;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ClientEvents {
    public static int handled;

    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event != null && event.getEntity() != null) handled++;
    }
}
