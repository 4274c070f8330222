/*
 * Applies an empty mixin to ChunkGeneratorStructureState, declaring no fields, methods or
 * injections.
 */
package bons.furious.mixin.c2me_compat;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ChunkGeneratorStructureState.class, remap = false)
public abstract class StrongholdCacheOptionTrigger {}
