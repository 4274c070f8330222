// Stand-in for the targeted mod's ObjectPicker: only the members this project calls or its mixins name.
package com.github.exopandora.shouldersurfing.client.world.phys;

import com.github.exopandora.shouldersurfing.api.client.world.phys.BlockCollisionPredicate;
import com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;

public class ObjectPicker implements IObjectPicker {
    @Override
    public BlockHitResult clip(BlockGetter level, ClipContext context, BlockCollisionPredicate predicate) {
        return level.clip(context);
    }
}
