// Stand-in for the targeted mod's ActiveChunks: only the members this project calls or its mixins name.
package me.kall.fluidium.common.data;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ActiveChunks {
    public static final Set<ResourceLocation> UPDATE_REQUIRED = new HashSet<>();

    public static void dimChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        UPDATE_REQUIRED.add(event.getTo().location());
    }
}
