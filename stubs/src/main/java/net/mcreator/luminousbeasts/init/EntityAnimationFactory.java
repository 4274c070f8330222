// Stand-in for Luminous Beasts's MCreator-generated EntityAnimationFactory: only the members this project calls or its mixins name.
package net.mcreator.luminousbeasts.init;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class EntityAnimationFactory {
    public static int handled;

    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (event != null && event.getEntity() != null) handled++;
    }
}
