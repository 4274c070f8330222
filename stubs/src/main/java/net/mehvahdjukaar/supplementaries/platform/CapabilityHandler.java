// Stand-in for the targeted mod's CapabilityHandler: only the members this project calls or its mixins name.
package net.mehvahdjukaar.supplementaries.platform;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.BlockCapability;

public class CapabilityHandler {
    public static BlockCapability<Object, Direction> ANTIQUE_TEXT_CAP;
}
