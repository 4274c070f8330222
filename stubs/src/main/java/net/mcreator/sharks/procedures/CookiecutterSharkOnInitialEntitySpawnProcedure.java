// Stand-in for Ben's Sharks' CookiecutterSharkOnInitialEntitySpawnProcedure: only the members this project calls or its mixins name.
package net.mcreator.sharks.procedures;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class CookiecutterSharkOnInitialEntitySpawnProcedure {
    public static void onEntityTick(EntityTickEvent.Pre event) {
    }
}
