// Stand-in for the targeted mod's FluidHelper: only the members this project calls or its mixins name.
package com.blakebr0.cucumber.helper;

import java.util.List;
import java.util.Map;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

public class FluidHelper {
    public static Map<Fluid, List<TagKey<Fluid>>> getFluidTags(ItemStack stack) {
        return Map.of();
    }
}
