package bons.furious.mixin.vanilla_template_memory;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/* ---------------------------------------------------------------------- */
/*  Palette internals — only reachable via an accessor.                    */
/* ---------------------------------------------------------------------- */

/**
 * Reads the private block list of a palette so the trim mixin can scan and
 * trim it.
 */
@Mixin(value = StructureTemplate.Palette.class, remap = false)
public interface PaletteBlocksAccess {

    /** The palette's raw block list. */
    @Accessor(value = "blocks", remap = false)
    List<StructureTemplate.StructureBlockInfo> bons$blocks();
}
