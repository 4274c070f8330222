// Stand-in for the targeted mod's FTBChunksWorldConfig: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks;

import net.minecraft.world.entity.player.Player;

public class FTBChunksWorldConfig {
    public static boolean shouldShowMinimap(Player player) {
        return true;
    }
}
