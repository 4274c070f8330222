package bons.furious.skyarena_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.skyarena_coo49.SkyarenaAltarMaps;
import bons.furious.patch.skyarena_coo49.SkyarenaSpawnCache;
import bons.furious.patch.skyarena_coo49.SkyarenaSpawnScan;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import net.jrdemiurge.skyarena.block.entity.AltarBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import org.junit.jupiter.api.Test;

class AltarTest {
    static final BlockPos CENTER = new BlockPos(0, 64, 0);

    /** Open air from y 64 up, ground below; one player standing off the altar. */
    static final class Arena extends Level {
        int reads;
        final Player player = new Player() { @Override public BlockPos blockPosition() { return new BlockPos(5, 64, 5); } };

        @Override public boolean isEmptyBlock(BlockPos pos) { reads++; return pos.getY() >= 64; }
        @Override public List<? extends Player> players() { return List.of(player); }
    }

    static AltarBlockEntity altar(Level at) {
        return new AltarBlockEntity(null, CENTER, null) { { level = at; } };
    }

    @Test
    @SuppressWarnings("unchecked")
    void altarForgetsAPlayerWhoLeft() throws Exception {
        Field field = AltarBlockEntity.class.getDeclaredField("activeAltarBlocks");
        field.setAccessible(true);
        Map<Player, BlockPos> active = (Map<Player, BlockPos>) field.get(null);
        Level server = new Level() {};
        Player gone = new Player() {};
        Player kept = new Player() {};
        active.put(gone, CENTER);
        active.put(kept, CENTER);
        gone.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(gone, server));
        assertFalse(active.containsKey(gone));
        SkyarenaAltarMaps.enabled = false;
        try {
            kept.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(kept, server));
            assertTrue(active.containsKey(kept));
        } finally {
            SkyarenaAltarMaps.enabled = true;
            active.clear();
        }
    }

    @Test
    void leanSweepFindsTheSameSpots() {
        Arena level = new Arena();
        AltarBlockEntity altar = altar(level);
        long sweeps = SkyarenaSpawnScan.SWEEPS.get();
        List<BlockPos> lean = altar.findValidSpawnPositions(level, CENTER, level.player);
        assertEquals(sweeps + 1, SkyarenaSpawnScan.SWEEPS.get());
        SkyarenaSpawnScan.enabled = false;
        try {
            assertEquals(altar.findValidSpawnPositions(level, CENTER, level.player), lean);
        } finally {
            SkyarenaSpawnScan.enabled = true;
        }
        assertEquals(List.of(CENTER), lean);
    }

    @Test
    void summoningReusesTheSweepWithinItsWindow() {
        Arena level = new Arena();
        AltarBlockEntity altar = altar(level);
        altar.updateSummonedMobs();
        int reads = level.reads;
        altar.updateSummonedMobs();
        assertEquals(reads, level.reads);
        SkyarenaSpawnCache.enabled = false;
        try {
            altar.updateSummonedMobs();
        } finally {
            SkyarenaSpawnCache.enabled = true;
        }
        assertTrue(level.reads > reads);
    }
}
