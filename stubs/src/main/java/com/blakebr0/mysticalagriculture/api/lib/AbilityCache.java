// Stand-in for the targeted mod's AbilityCache: only the members this project calls or its mixins name.
package com.blakebr0.mysticalagriculture.api.lib;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.entity.player.Player;

public class AbilityCache {
    private final Map<String, Map<String, Runnable>> cache = new HashMap<>();

    public Set<String> getCachedAbilities(Player player) {
        String key = getPlayerKey(player);
        return cache.entrySet().stream().filter(e -> e.getValue().containsKey(key)).map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    private static String getPlayerKey(Player player) {
        return String.valueOf(player.getId());
    }
}
