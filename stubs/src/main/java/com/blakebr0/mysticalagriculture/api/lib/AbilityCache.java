// Stand-in for the targeted mod's AbilityCache: only the members this project calls or its mixins name.
package com.blakebr0.mysticalagriculture.api.lib;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.player.Player;

public class AbilityCache {
    private final Map<String, Map<String, Runnable>> cache = new HashMap<>();

    public Set<String> getCachedAbilities(Player player) {
        return Set.of();
    }

    private static String getPlayerKey(Player player) {
        return null;
    }
}
