package bons.furious.corpse_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.corpse_coo49.CorpseScans;
import bons.furious.patch.corpse_coo49.CorpseSweeps;
import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.corelib.death.DeathManager;
import de.maxhenkel.corpse.entities.CorpseEntity;
import de.maxhenkel.corpse.events.DeathEvents;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class CorpseTest {
    static ServerLevel level() {
        MinecraftServer server = new MinecraftServer() {};
        return new ServerLevel() {
            @Override
            public MinecraftServer getServer() { return server; }
        };
    }

    /** Waits for {@code n} sweeps, then for the worker to fall idle, and answers how many ran. */
    static int swept(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) assertNotNull(DeathManager.SWEPT.poll(5, TimeUnit.SECONDS));
        while (CorpseSweeps.busy()) Thread.sleep(1);
        Thread.sleep(20);
        int more = DeathManager.SWEPT.size();
        DeathManager.SWEPT.clear();
        return n + more;
    }

    @Test
    void aSecondSweepWithinTheIntervalIsDropped() throws InterruptedException {
        ServerLevel level = level();
        DeathEvents.deleteOldDeaths(level);
        DeathEvents.deleteOldDeaths(level);
        assertEquals(1, swept(1));
        CorpseSweeps.intervalEnabled = false;
        CorpseSweeps.workerEnabled = false;
        try {
            DeathEvents.deleteOldDeaths(level);
            DeathEvents.deleteOldDeaths(level);
            assertEquals(2, swept(2));
        } finally {
            CorpseSweeps.intervalEnabled = true;
            CorpseSweeps.workerEnabled = true;
        }
    }

    @Test
    void sweepsWaitingOnTheWorkerAreNotRepeated() throws InterruptedException {
        ServerLevel level = level();
        CorpseSweeps.intervalEnabled = false;
        try {
            synchronized (DeathManager.class) { // holds the first sweep, so the next ones wait
                for (int i = 0; i < 3; i++) DeathEvents.deleteOldDeaths(level);
            }
            assertTrue(swept(1) < 3);
            CorpseSweeps.workerEnabled = false;
            synchronized (DeathManager.class) {
                for (int i = 0; i < 3; i++) DeathEvents.deleteOldDeaths(level);
            }
            assertEquals(3, swept(3));
        } finally {
            CorpseSweeps.intervalEnabled = true;
            CorpseSweeps.workerEnabled = true;
        }
    }

    @Test
    void inventoryChecksGiveTheSameAnswers() {
        NonNullList<ItemStack> empty = list(ItemStack.EMPTY), held = list(ItemStack.EMPTY, new ItemStack(new Item(), 1));
        CorpseEntity corpse = new CorpseEntity() {
            {
                death = new Death() {
                    @Override public NonNullList<ItemStack> getMainInventory() { return empty; }
                    @Override public NonNullList<ItemStack> getArmorInventory() { return held; }
                    @Override public NonNullList<ItemStack> getOffHandInventory() { return empty; }
                    @Override public NonNullList<ItemStack> getAdditionalItems() { return empty; }
                };
            }
        };
        for (boolean on : new boolean[] {true, false}) {
            CorpseScans.enabled = on;
            streams = 0;
            assertFalse(corpse.isMainInventoryEmpty());
            assertTrue(corpse.isAdditionalInventoryEmpty());
            assertEquals(on, streams == 0, "switch " + on); // on: indexed loops, no stream
        }
        CorpseScans.enabled = true;
    }

    static int streams;

    static NonNullList<ItemStack> list(ItemStack... stacks) {
        return new NonNullList<>(new ArrayList<>(List.of(stacks))) {
            @Override
            public Stream<ItemStack> stream() { streams++; return super.stream(); }
        };
    }
}
