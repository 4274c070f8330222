// Stand-in for the targeted mod's FTBChecker: only the members this project calls or its mixins name.
package me.kall.fluidium.common.integration.ftbchunks;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import me.kall.fluidium.common.integration.IChecker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class FTBChecker implements IChecker {
    @Override
    public boolean isClaimed(Level level, BlockPos pos) {
        FTBChunksAPI.API api = FTBChunksAPI.api();
        return api.isManagerLoaded() && ((ClaimedChunkManagerImpl) api.getManager()).getChunk(new ChunkDimPos(level, pos)) != null;
    }
}
