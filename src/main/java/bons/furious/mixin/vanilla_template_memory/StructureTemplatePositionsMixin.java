/*
 * Replaces the two BlockPos constructions in template loading, the block positions in loadPalette
 * and the entity block positions in load, with TemplatePositions.at. allow = 1 makes Mixin fail if
 * either method has more than one such constructor call, so a changed vanilla method stops the
 * game instead of redirecting the wrong position.
 */
package bons.furious.mixin.vanilla_template_memory;

import bons.furious.patch.vanilla_template_memory.TemplatePositions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/* ---------------------------------------------------------------------- */
/*  Block and entity positions — obtained from TemplatePositions.         */
/* ---------------------------------------------------------------------- */

@Mixin(value = StructureTemplate.class, remap = false)
public abstract class StructureTemplatePositionsMixin {

    /** Every palette block's {@code pos}. */
    @Redirect(method = "loadPalette(Lnet/minecraft/core/HolderGetter;Lnet/minecraft/nbt/ListTag;Lnet/minecraft/nbt/ListTag;)V",
            allow = 1,
            at = @At(value = "NEW", target = "(III)Lnet/minecraft/core/BlockPos;"))
    private BlockPos bons$sharedBlockPos(final int x, final int y, final int z) {
        // The result is stored as the block info's position, so it must be a BlockPos with exactly
        // these coordinates that no later code changes.
        return TemplatePositions.at(x, y, z);
    }

    /** Every entity's {@code blockPos}. */
    @Redirect(method = "load(Lnet/minecraft/core/HolderGetter;Lnet/minecraft/nbt/CompoundTag;)V",
            allow = 1,
            at = @At(value = "NEW", target = "(III)Lnet/minecraft/core/BlockPos;"))
    private BlockPos bons$sharedEntityPos(final int x, final int y, final int z) {
        // Entity positions feed the highest-entity search in StructureTemplateTopAirMixin, so the
        // returned Y must match z's sibling y argument.
        return TemplatePositions.at(x, y, z);
    }
}
