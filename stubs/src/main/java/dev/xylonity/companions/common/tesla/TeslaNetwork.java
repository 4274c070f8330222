// Stand-in for the targeted mod's TeslaNetwork: only the members this project calls or its mixins name.
package dev.xylonity.companions.common.tesla;

import dev.xylonity.companions.common.blockentity.AbstractTeslaBlockEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class TeslaNetwork {
    private static final Map<ResourceKey<Level>, TeslaNetwork> NETWORKS = new HashMap<>();

    private final Map<BlockPos, AbstractTeslaBlockEntity> blockEntities = new HashMap<>();

    public void registerBlockEntity(AbstractTeslaBlockEntity be) {
        blockEntities.put(be.getBlockPos(), be);
        recalculateDistances();
    }

    public void unregisterBlockEntity(AbstractTeslaBlockEntity be) {
        blockEntities.remove(be.getBlockPos());
        recalculateDistances();
    }

    public void onConnectionAdded(AbstractTeslaBlockEntity from, ConnectionTarget to) {
        recalculateDistances();
    }

    public void onConnectionRemoved(AbstractTeslaBlockEntity from, ConnectionTarget to) {
        recalculateDistances();
    }

    public void indexEntityOutgoing(AbstractTeslaBlockEntity be) {
        recalculateDistances();
    }

    public void removeEntityNode(BlockPos pos) {
        blockEntities.remove(pos);
        recalculateDistances();
    }

    public void recalculateDistances() {
    }

    public static void clearAll() {
        NETWORKS.clear();
    }
}
