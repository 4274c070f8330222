// Stand-in for Ben's Sharks' BarracudaEatProcedure: only the members this project calls or its mixins name.
package net.mcreator.sharks.procedures;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class BarracudaEatProcedure {
    public static int ran;

    public static void onEntityTick(EntityTickEvent.Pre event) {
        ran++;
    }
}
