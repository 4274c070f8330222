// Stand-in for the targeted mod's ChunkDimPos: only the members this project calls or its mixins name.
package dev.ftb.mods.ftblibrary.math;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record ChunkDimPos(ResourceKey<Level> dimension, int x, int z) {
    public ChunkDimPos(Level level, BlockPos pos) {
        this(level.dimension(), pos.getX() >> 4, pos.getZ() >> 4);
    }
}
