// Stand-in for the targeted mod's HandlePossessedMobsEvent: only the members this project calls or its mixins name.
package com.alexander.witherreincarnated.events;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class HandlePossessedMobsEvent {
    public static void possessedTick(EntityTickEvent.Pre event) {
    }
}
