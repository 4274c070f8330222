// Stand-in for Ben's Sharks' ItemAnimationFactory: only the members this project calls or its mixins name.
package net.mcreator.sharks.init;

import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ItemAnimationFactory {
    public static int ran;

    public static void animatedItems(PlayerTickEvent.Post event) {
        ran++;
    }
}
