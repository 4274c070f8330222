// Stand-in for the targeted mod's ActiveChunks: only the members this project calls or its mixins name.
package me.kall.fluidium.common.data;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ActiveChunks {
    public static final Set<ResourceLocation> UPDATE_REQUIRED = new HashSet<>();
}
