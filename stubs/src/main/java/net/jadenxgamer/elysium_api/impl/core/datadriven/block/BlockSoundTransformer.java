// Stand-in for the targeted mod's BlockSoundTransformer: only the members this project calls or its mixins name.
package net.jadenxgamer.elysium_api.impl.core.datadriven.block;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;

public record BlockSoundTransformer(HolderSet<Block> blocks, SoundType soundType) {
    public SoundType toSoundType() {
        return soundType;
    }
}
