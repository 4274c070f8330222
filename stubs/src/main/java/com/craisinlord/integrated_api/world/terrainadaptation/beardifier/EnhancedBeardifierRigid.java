// Stand-in for the targeted mod's EnhancedBeardifierRigid: only the members this project calls or its mixins name.
package com.craisinlord.integrated_api.world.terrainadaptation.beardifier;

import com.craisinlord.integrated_api.world.terrainadaptation.EnhancedTerrainAdaptation;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

public record EnhancedBeardifierRigid(BoundingBox pieceBoundingBox, EnhancedTerrainAdaptation pieceTerrainAdaptation) {
}
