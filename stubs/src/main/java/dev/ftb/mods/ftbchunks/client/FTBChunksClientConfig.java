// Stand-in for the targeted mod's FTBChunksClientConfig: only the members this project calls or its mixins name.
package dev.ftb.mods.ftbchunks.client;

import dev.ftb.mods.ftblibrary.snbt.config.BooleanValue;
import dev.ftb.mods.ftblibrary.snbt.config.IntValue;

public class FTBChunksClientConfig {
    public static final BooleanValue MINIMAP_ENABLED = new BooleanValue(true);
    public static final IntValue MINIMAP_VISIBILITY = new IntValue(255);
    public static final BooleanValue MINIMAP_PROPORTIONAL = new BooleanValue(false);
}
