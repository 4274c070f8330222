// Stand-in for the targeted mod's MagelightLanternTile: only the members this project calls or its mixins name.
package com.github.jarva.arsadditions.common.block.tile;

import com.hollingsworth.arsnouveau.client.particle.GlowParticleData;
import com.hollingsworth.arsnouveau.client.particle.ParticleColor;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class MagelightLanternTile extends BlockEntity {
    private final ParticleColor color = new ParticleColor();

    public MagelightLanternTile(BlockPos pos, BlockState state) {
        // Passes a null block entity type to the superclass, where the real tile passes its own
        // registered type.
        super(null, pos, state);
    }

    public void tick() {
        if (level == null || !level.isClientSide) return;
        level.addParticle(GlowParticleData.createData(color),
                worldPosition.getX() + 0.5, worldPosition.getY() + 0.2, worldPosition.getZ() + 0.5, 0.0, 0.0, 0.0);
    }
}
