// Stand-in for Ben's Sharks' BonnetheadSharkOnInitialEntitySpawnProcedure: only the members this project calls or its mixins name.
package net.mcreator.sharks.procedures;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class BonnetheadSharkOnInitialEntitySpawnProcedure {
    public static void onEntityTick(EntityTickEvent.Pre event) {
    }
}
