package bons.furious.mixin.dynamictrees_c49;

import com.dtteam.dynamictrees.block.leaves.LeavesProperties;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the leaves' water-resistance flag: leaves may grow into a site that holds a fluid only
 * when they are water resistant.
 */
@Mixin(value = LeavesProperties.class, remap = false)
public interface LeavesPropertiesWaterAccessor {

    @Accessor("waterResistant")
    boolean bons$waterResistant();
}
