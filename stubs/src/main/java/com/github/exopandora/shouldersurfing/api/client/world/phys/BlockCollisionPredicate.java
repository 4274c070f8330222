// Stand-in for the targeted mod's BlockCollisionPredicate: only the members this project calls or its mixins name.
package com.github.exopandora.shouldersurfing.api.client.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockCollisionPredicate {
    boolean hasNoCollision(BlockState state, BlockGetter level, BlockPos pos);
}
