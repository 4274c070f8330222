// Stand-in for the targeted mod's MigrationManager: only the members this project calls or its mixins name.
package com.copycatsplus.copycats.foundation.copycat;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class MigrationManager {
    public static int migrations;

    public static BlockEntity migrateBlockEntity(LevelChunk chunk, BlockEntity blockEntity) {
        migrations++;
        return blockEntity;
    }

    public static StructureTemplate.StructureBlockInfo migrateStructure(StructureTemplate.StructureBlockInfo info) {
        migrations++;
        return info;
    }
}
