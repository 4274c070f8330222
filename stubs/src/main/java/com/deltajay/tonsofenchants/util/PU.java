// Stand-in for Tons of Enchants' PU: only the members this project calls or its mixins name.
package com.deltajay.tonsofenchants.util;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

public class PU {
    private static final Map<Player, Boolean> excavatorMap = new HashMap<>();
    private static final Map<Player, Boolean> orechainMap = new HashMap<>();
}
