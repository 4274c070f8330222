// Stand-in for the targeted mod's BlockSwapStructureProcessor: only the members this project calls or its mixins name.
package dev.worldgen.lithostitched.impl.worldgen.processor;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class BlockSwapStructureProcessor {
    private final Map<ResourceKey<Block>, ResourceKey<Block>> blockSwapMap;

    public BlockSwapStructureProcessor(Map<ResourceKey<Block>, ResourceKey<Block>> blockSwapMap) {
        this.blockSwapMap = blockSwapMap;
    }

    /**
     * Returns current unchanged and never reads blockSwapMap, unlike Lithostitched's processor,
     * which replaces blocks named in the map.
     */
    public StructureTemplate.StructureBlockInfo processBlock(LevelReader level, BlockPos offset, BlockPos pivot,
            StructureTemplate.StructureBlockInfo original, StructureTemplate.StructureBlockInfo current,
            StructurePlaceSettings settings) {
        return current;
    }
}
