// Stand-in for the targeted mod's EnhancedJigsawJunction: only the members this project calls or its mixins name.
package com.craisinlord.integrated_api.world.terrainadaptation.beardifier;

import com.craisinlord.integrated_api.world.terrainadaptation.EnhancedTerrainAdaptation;

import net.minecraft.world.level.levelgen.structure.pools.JigsawJunction;

public record EnhancedJigsawJunction(JigsawJunction jigsawJunction, EnhancedTerrainAdaptation pieceTerrainAdaptation) {
}
