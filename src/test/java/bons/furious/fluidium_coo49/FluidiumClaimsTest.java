/*
 * Checks two Fluidium integrations. ClaimManager.isClaimed keeps its answer for a position until a
 * claim is registered. A player's dimension change marks the dimension left behind in
 * ActiveChunks.UPDATE_REQUIRED. The claim test counts getManager calls on an installed
 * FTBChunksAPI to see how often claim data is consulted. The dimension test drains the server's
 * queued tasks before checking the set.
 */
package bons.furious.fluidium_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.fluidium_coo49.ClaimMemo;
import bons.furious.patch.fluidium_coo49.DepartedRefresh;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import me.kall.fluidium.common.data.ActiveChunks;
import me.kall.fluidium.common.integration.ClaimManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

class FluidiumClaimsTest {
    /**
     * Builds a key in the dimension registry from a name in the default namespace.
     */
    private static ResourceKey<Level> dimension(String name) {
        return ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace(name));
    }

    @Test
    void claimAnswersAreKeptUntilAClaimChanges() {
        ClaimedChunkManagerImpl manager = new ClaimedChunkManagerImpl(null);
        // ClaimMemo fetches the manager once per call; FTBChecker fetches it again each time it is asked.
        int[] fetches = {0};
        FTBChunksAPI.init(new FTBChunksAPI.API() {
            @Override
            public boolean isManagerLoaded() { return true; }

            @Override
            public Object getManager() { fetches[0]++; return manager; }
        });
        ResourceKey<Level> overworld = dimension("overworld");
        Level level = new Level() {
            @Override
            public ResourceKey<Level> dimension() { return overworld; }
        };
        BlockPos pos = new BlockPos(40, 64, -3);
        assertFalse(ClaimManager.isClaimed(level, pos));
        assertFalse(ClaimManager.isClaimed(level, pos));
        // First call: one fetch by the memo and one by the checker. Second call: only the memo's
        // fetch, since the answer is kept. Total 3.
        assertEquals(3, fetches[0]);
        manager.registerClaim(new ChunkDimPos(level, pos), new ClaimedChunkImpl());
        assertTrue(ClaimManager.isClaimed(level, pos));
        // Registering a claim drops the kept answer, so this call fetches twice again: 3 + 2 = 5.
        assertEquals(5, fetches[0]);
        ClaimMemo.enabled = false;
        try {
            assertTrue(ClaimManager.isClaimed(level, pos));
            // With the memo off, only the checker fetches: 5 + 1 = 6.
            assertEquals(6, fetches[0]);
        } finally {
            ClaimMemo.enabled = true;
        }
    }

    @Test
    void leftDimensionIsMarkedForRebuild() {
        MinecraftServer server = new MinecraftServer() {};
        ServerPlayer player = new ServerPlayer();
        player.server = server;
        ResourceKey<Level> nether = dimension("the_nether");
        ActiveChunks.dimChange(new PlayerEvent.PlayerChangedDimensionEvent(player, nether, dimension("overworld")));
        // pollTask runs queued tasks until none remain, so any marking that dimChange scheduled
        // has already happened.
        while (server.pollTask()) { }
        // remove both checks for the mark and clears it, so the flag-off run starts without it.
        assertTrue(ActiveChunks.UPDATE_REQUIRED.remove(nether.location()));
        DepartedRefresh.enabled = false;
        try {
            ActiveChunks.dimChange(new PlayerEvent.PlayerChangedDimensionEvent(player, nether, dimension("overworld")));
            while (server.pollTask()) { }
            // With DepartedRefresh off, leaving the nether does not mark it.
            assertFalse(ActiveChunks.UPDATE_REQUIRED.contains(nether.location()));
        } finally {
            DepartedRefresh.enabled = true;
        }
    }
}
