// Stand-in for Ben's Sharks' BlueSharkOnInitialEntitySpawnProcedure: only the members this project calls or its mixins name.
package net.mcreator.sharks.procedures;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class BlueSharkOnInitialEntitySpawnProcedure {
    public static void onEntityTick(EntityTickEvent.Pre event) {
    }
}
