package bons.furious.mixin.lithostitched_c49;

import dev.worldgen.lithostitched.worldgen.structure.LithostitchedTemplates;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reach the element and weight of a WeightedEntry.
 */
@Mixin(value = LithostitchedTemplates.WeightedEntry.class, remap = false)
public interface WeightedEntryAccessor {

    /**
     * The entry's element.
     */
    @Accessor("element")
    StructurePoolElement bons$lsElement();

    /**
     * The entry's weight.
     */
    @Accessor("weight")
    int bons$lsWeight();
}
