// Stand-in for the targeted mod's CommonEvents: only the members this project calls or its mixins name.
package de.ellpeck.naturesaura.events;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

public class CommonEvents {
    private static final SetMultimap<UUID, ChunkPos> PENDING_AURA_CHUNKS = HashMultimap.create();
}
