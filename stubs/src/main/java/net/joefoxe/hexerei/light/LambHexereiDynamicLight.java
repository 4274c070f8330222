// Stand-in for the targeted mod's LambHexereiDynamicLight: only the members this project calls or its mixins name.
package net.joefoxe.hexerei.light;

import net.minecraft.core.BlockPos;

public interface LambHexereiDynamicLight {
    double getDynamicLightLevel(BlockPos pos);
}
