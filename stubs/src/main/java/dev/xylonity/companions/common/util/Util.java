// Stand-in for the targeted mod's Util: only the members this project calls or its mixins name.
package dev.xylonity.companions.common.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class Util {
    public static Player computePlayer(Entity entity) {
        return null;
    }

    public static boolean areEntitiesLinked(Entity first, Entity second) {
        return first == second;
    }

    public static boolean areTeammates(Entity first, Entity second) {
        return false;
    }
}
