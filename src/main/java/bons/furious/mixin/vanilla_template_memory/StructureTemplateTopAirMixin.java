/*
 * Trims air from the top of each palette after vanilla's StructureTemplate.load has filled it, but
 * only inside a resource load marked by StructureTemplateManagerResourceMixin. It first takes the
 * highest entity Y, then hands each palette's private block list, reached through
 * PaletteBlocksAccess, to TopAirTrim.trim with that bound, and finally counts the template.
 */
package bons.furious.mixin.vanilla_template_memory;

import bons.furious.patch.vanilla_template_memory.TopAirTrim;

import java.util.List;

import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/* ---------------------------------------------------------------------- */
/*  Top-air trim — after vanilla's own load.                              */
/* ---------------------------------------------------------------------- */

@Mixin(value = StructureTemplate.class, remap = false)
public abstract class StructureTemplateTopAirMixin {

    /**
     * Read only after load returns, when vanilla has filled it.
     */
    @Shadow
    @Final
    private List<StructureTemplate.Palette> palettes;

    /**
     * Scanned for the highest entity so the trim never cuts below an entity.
     */
    @Shadow
    @Final
    private List<StructureTemplate.StructureEntityInfo> entityInfoList;

    /**
     * Trims top air from templates loaded from resources, keeping everything
     * up to the highest entity; see {@link TopAirTrim}.
     */
    @Inject(method = "load(Lnet/minecraft/core/HolderGetter;Lnet/minecraft/nbt/CompoundTag;)V",
            at = @At("RETURN"))
    private void bons$trimTopAir(final HolderGetter<Block> blocks, final CompoundTag tag, final CallbackInfo ci) {
        if (!TopAirTrim.fromResource()) return;
        // Integer.MIN_VALUE means no entity: with an empty list it reaches trim unchanged;
        // entities at Y 3 and 7 give 7.
        int entityTop = Integer.MIN_VALUE;
        for (StructureTemplate.StructureEntityInfo e : entityInfoList) entityTop = Math.max(entityTop, e.blockPos.getY());
        for (StructureTemplate.Palette p : palettes) {
            // The cast through Object is needed because the compiler does not know Palette
            // implements the accessor; the accessor returns the palette's own list, so trimming it
            // changes the palette.
            TopAirTrim.trim(((PaletteBlocksAccess) (Object) p).bons$blocks(), entityTop);
        }
        // Counts each trimmed template once, whether or not any block was removed.
        TopAirTrim.TEMPLATES.incrementAndGet();
    }
}
