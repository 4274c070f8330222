// Stand-in for the targeted mod's WallLanternBlock: only the members this project calls or its mixins name.
package net.mehvahdjukaar.amendments.common.block;

import net.mehvahdjukaar.moonlight.api.platform.network.NetworkHelper;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class WallLanternBlock extends Block {
    public void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        NetworkHelper.sendToAllClientPlayersTrackingEntity(entity, new CustomPacketPayload() {});
    }
}
