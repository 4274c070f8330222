// Stand-in for the targeted mod's MultiStateCopycatBlock: only the members this project calls or its mixins name.
package com.copycatsplus.copycats.foundation.copycat.multistate;

import net.minecraft.world.level.block.Block;

public abstract class MultiStateCopycatBlock extends Block {
}
