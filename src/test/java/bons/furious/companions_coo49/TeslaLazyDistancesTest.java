package bons.furious.companions_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.companions_coo49.TeslaDistances;
import dev.xylonity.companions.common.blockentity.AbstractTeslaBlockEntity;
import dev.xylonity.companions.common.tesla.ConnectionTarget;
import dev.xylonity.companions.common.tesla.TeslaNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class TeslaLazyDistancesTest {
    static final class Network extends TeslaNetwork {
        int rebuilds;

        @Override
        public void recalculateDistances() { rebuilds++; }
    }

    static final class Coil extends AbstractTeslaBlockEntity {
        Coil(Level level, int x) {
            super(null, new BlockPos(x, 0, 0), null);
            this.level = level;
        }
    }

    @Test
    void aBurstOfChangesRebuildsOnceAtTheNextRead() {
        ResourceKey<Level> dimension = ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.parse("dimension")), ResourceLocation.parse("test:tesla"));
        Level level = new Level() {
            @Override
            public ResourceKey<Level> dimension() { return dimension; }
        };
        Network network = new Network();
        TeslaDistances.networks.put(dimension, network);
        Coil a = new Coil(level, 0), b = new Coil(level, 1);
        network.registerBlockEntity(a);
        network.registerBlockEntity(b);
        network.onConnectionAdded(a, new ConnectionTarget());
        network.indexEntityOutgoing(a);
        assertEquals(0, network.rebuilds);
        a.getDistance();
        b.getDistance();
        assertEquals(1, network.rebuilds);
        TeslaDistances.enabled = false;
        try {
            network.removeEntityNode(b.getBlockPos());
            assertEquals(2, network.rebuilds);
        } finally {
            TeslaDistances.enabled = true;
            TeslaDistances.networks.remove(dimension);
        }
    }
}
