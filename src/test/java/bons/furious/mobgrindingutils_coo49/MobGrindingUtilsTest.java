/*
 * Three checks on mob grinding classes. The fan test drives getUpdatePacket under a controllable
 * game time and expects a packet only when the fan's state changed or FanSync is off. The chicken
 * test reads ChickenSwellModels' private static model by reflection and expects the same object
 * after two renders. The inhibitor test builds a level whose chunks expose their sections and
 * counts per-block getBlockState calls. It expects the inhibitor to be found from sections alone
 * until InhibitorScan is turned off.
 */
package bons.furious.mobgrindingutils_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.mobgrindingutils_coo49.ChickenSwellModels;
import bons.furious.patch.mobgrindingutils_coo49.FanSync;
import bons.furious.patch.mobgrindingutils_coo49.InhibitorScan;
import java.lang.reflect.Field;
import mob_grinding_utils.events.MGUEndermanInhibitEvent;
import mob_grinding_utils.events.RenderChickenSwell;
import mob_grinding_utils.tile.TileEntityFan;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import org.junit.jupiter.api.Test;

class MobGrindingUtilsTest {
    @Test
    void anUnchangedFanSendsNoPacket() {
        // Game time lives in a one-element array so the anonymous Level can read it while the test
        // advances it between calls.
        long[] time = {0};
        Level world = new Level() {
            @Override
            public long getGameTime() { return time[0]; }
        };
        // The double-brace initializer sets the level field from inside a subclass, since the
        // constructor is given no level.
        TileEntityFan fan = new TileEntityFan(null, BlockPos.ZERO, null) {{ level = world; }};
        // The first call must return a packet; time is advanced before each later call so every
        // call falls on a new tick.
        assertNotNull(fan.getUpdatePacket());
        time[0]++;
        // Same state on the next tick, so no packet is expected.
        assertNull(fan.getUpdatePacket());
        // Changing showRenderBox makes the state differ, so a packet is expected again.
        fan.showRenderBox = true;
        time[0]++;
        assertNotNull(fan.getUpdatePacket());
        // With FanSync off even an unchanged fan must send.
        FanSync.enabled = false;
        time[0]++;
        try {
            assertNotNull(fan.getUpdatePacket());
        } finally {
            FanSync.enabled = true;
        }
    }

    @Test
    void theSwellingChickenModelIsBuiltOnce() throws Exception {
        // model is private and static, so it is read by reflection with a null receiver;
        // setAccessible must come before get.
        Field model = ChickenSwellModels.class.getDeclaredField("model");
        model.setAccessible(true);
        RenderChickenSwell renderer = new RenderChickenSwell();
        renderer.renderChickenSwell(new RenderLivingEvent.Post(null));
        Object first = model.get(null);
        renderer.renderChickenSwell(new RenderLivingEvent.Post(null));
        assertNotNull(first);
        // Identity after a second render shows the model was not rebuilt.
        assertSame(first, model.get(null));
    }

    @Test
    void theInhibitorIsFoundWithoutBlockByBlockLevelReads() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mob_grinding_utils", "ender_inhibitor_on");
        // Registering only when absent lets the test rerun against the same registry without a
        // duplicate key.
        if (!BuiltInRegistries.BLOCK.containsKey(id)) Registry.register(BuiltInRegistries.BLOCK, ResourceKey.create(Registries.BLOCK, id), new Block());
        BlockState on = BuiltInRegistries.BLOCK.get(id).defaultBlockState(), air = new Block().defaultBlockState();
        // Every chunk holds an inhibitor at local (3, 1, 3) in its lowest section; the sections above hold only air.
        LevelChunkSection bottom = new LevelChunkSection() {
            @Override
            public boolean hasOnlyAir() { return false; }

            @Override
            public BlockState getBlockState(int x, int y, int z) { return x == 3 && y == 1 && z == 3 ? on : air; }
        };
        // The same column is returned for every chunk: one inhibitor in the bottom section and
        // default sections above.
        LevelChunkSection[] column = {bottom, new LevelChunkSection(), new LevelChunkSection(), new LevelChunkSection()};
        int[] reads = {0};
        Level world = new Level() {
            @Override
            public BlockState getBlockState(BlockPos pos) { reads[0]++; return pos.getY() < 16 ? bottom.getBlockState(pos.getX() & 15, pos.getY(), pos.getZ() & 15) : air; }

            @Override
            public ChunkSource getChunkSource() {
                Level level = this;
                return new ChunkSource() {
                    @Override
                    public LevelChunk getChunkNow(int x, int z) {
                        return new LevelChunk(level, new ChunkPos(x, z)) {
                            @Override
                            public LevelChunkSection[] getSections() { return column; }
                        };
                    }
                };
            }
        };
        MGUEndermanInhibitEvent event = new MGUEndermanInhibitEvent();
        // At y 5 the box spans 5 to 7.9, near the inhibitor at y 1; at y 40 it spans 40 to 42.9
        // and must not be inhibited.
        assertTrue(event.getIsInhibited(enderman(world, 5)));
        assertFalse(event.getIsInhibited(enderman(world, 40)));
        // Zero level reads for both answers means the search went through chunk sections only.
        assertEquals(0, reads[0]);
        // With InhibitorScan off the same answer must come through level reads, which the positive
        // count afterwards confirms.
        InhibitorScan.enabled = false;
        try {
            assertTrue(event.getIsInhibited(enderman(world, 5)));
        } finally {
            InhibitorScan.enabled = true;
        }
        assertTrue(reads[0] > 0);
    }

    static LivingEntity enderman(Level world, double y) {
        return new LivingEntity() {
            @Override
            public Level level() { return world; }

            @Override
            public AABB getBoundingBox() { return new AABB(0, y, 0, 0.6, y + 2.9, 0.6); }
        };
    }
}
