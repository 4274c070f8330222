package bons.furious.copycats_migration_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.copycatsplus.copycats.foundation.copycat.MigrationManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import org.junit.jupiter.api.Test;

class MigrationFastPathTest {
    static final class Furnace extends BlockEntity {
        Furnace(BlockEntityType<?> type) { super(type, BlockPos.ZERO, null); }
    }

    @Test
    void blocksThatAreNoCopycatsSkipTheMigration() {
        BlockEntityType<Furnace> copycat = new BlockEntityType<>();
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceKey.create(
                ResourceKey.<BlockEntityType<?>>createRegistryKey(ResourceLocation.withDefaultNamespace("block_entity_type")),
                ResourceLocation.fromNamespaceAndPath("create", "copycat")), copycat);
        int before = MigrationManager.migrations;
        Furnace furnace = new Furnace(new BlockEntityType<>());
        assertSame(furnace, MigrationManager.migrateBlockEntity(null, furnace));
        StructureBlockInfo stone = new StructureBlockInfo(BlockPos.ZERO, new Block().defaultBlockState(), null);
        assertSame(stone, MigrationManager.migrateStructure(stone));
        assertEquals(before, MigrationManager.migrations);

        MigrationManager.migrateBlockEntity(null, new Furnace(copycat));
        assertEquals(before + 1, MigrationManager.migrations);
    }
}
