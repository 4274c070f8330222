// Stand-in for the targeted mod's CCCopycatBlock: only the members this project calls or its mixins name.
package com.copycatsplus.copycats.foundation.copycat;

import net.minecraft.world.level.block.Block;

public abstract class CCCopycatBlock extends Block {
}
