// Stand-in for the targeted mod's NoChopRecursion: only the members this project calls or its mixins name.
package ht.treechop.compat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class NoChopRecursion {
    private static final Map<Player, Long> lastChopTickByPlayers = new HashMap<>();
}
