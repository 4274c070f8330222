// Stand-in for Minecraft's BlockModelShaper: only the members this project calls or its mixins name.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    public BakedModel getBlockModel(BlockState state) {
        return null;
    }
}
