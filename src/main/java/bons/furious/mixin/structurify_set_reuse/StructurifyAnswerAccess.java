/*
 * Exposes the structurify$structures field that Structurify adds to StructureSet through a
 * Mixin-generated getter, which the set-entries reuse mixin reads.
 */
package bons.furious.mixin.structurify_set_reuse;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructureSet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = StructureSet.class, remap = false)
public interface StructurifyAnswerAccess {

    @Accessor(value = "structurify$structures", remap = false)
    List<StructureSet.StructureSelectionEntry> bons$structurifyAnswer();
}
