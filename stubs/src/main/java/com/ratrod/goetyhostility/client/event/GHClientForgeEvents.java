// Stand-in for Goety Hostility's GHClientForgeEvents: only the members this project calls or its mixins name.
package com.ratrod.goetyhostility.client.event;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class GHClientForgeEvents {
    public static int handled;

    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event != null && event.getEntity() != null) handled++;
    }
}
