package bons.furious.supplementaries_lean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.supplementaries_lean.MapTints;
import bons.furious.patch.supplementaries_lean.SignInkSync;
import java.lang.reflect.Field;
import java.util.HashSet;
import net.mehvahdjukaar.supplementaries.common.misc.map_data.MapTintColorsHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData.BlockEntityInfo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import org.junit.jupiter.api.Test;

class SupplementariesLeanTest {
    @Test
    void aBlocksTintIsAskedOnceUntilItsTagsChange() throws Exception {
        Block block = Registry.register(BuiltInRegistries.BLOCK,
                ResourceKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("test", "tinted")), new Block());
        MapTintColorsHandler.ColorData data = new MapTintColorsHandler.ColorData();
        int before = MapTintColorsHandler.lookups;
        data.markColored(0, 0, block);
        data.markColored(1, 0, block);
        assertEquals(before + 1, MapTintColorsHandler.lookups);

        Field tags = Holder.Reference.class.getDeclaredField("tags");
        tags.setAccessible(true);
        tags.set(block.builtInRegistryHolder(), new HashSet<>());
        data.markColored(0, 0, block);
        assertEquals(before + 2, MapTintColorsHandler.lookups);

        MapTints.enabled = false;
        try {
            data.markColored(0, 0, block);
        } finally {
            MapTints.enabled = true;
        }
        assertEquals(before + 3, MapTintColorsHandler.lookups);
    }

    static final class Chest extends BlockEntity {
        Chest(Level level) {
            super(null, BlockPos.ZERO, null);
            this.level = level;
        }
    }

    static final class Sign extends SignBlockEntity {
        Sign(Level level) {
            super(null, BlockPos.ZERO, null);
            this.level = level;
        }
    }

    @Test
    void onlySignsAndInkedBlockEntitiesQueueTheInkTask() {
        MinecraftServer server = new MinecraftServer() {};
        ServerLevel level = new ServerLevel() {
            @Override
            public MinecraftServer getServer() { return server; }
        };
        BlockEntityInfo.create(new Chest(level));
        assertEquals(0, server.getPendingTasksCount());
        BlockEntityInfo.create(new Sign(level));
        assertEquals(1, server.getPendingTasksCount());

        SignInkSync.enabled = false;
        try {
            BlockEntityInfo.create(new Chest(level));
        } finally {
            SignInkSync.enabled = true;
        }
        assertEquals(2, server.getPendingTasksCount());
    }
}
