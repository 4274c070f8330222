/*
 * Short-circuits Structurify's structurify$getStructures handler on StructureSet by reusing a
 * remembered answer. On return, the answer goes to SetEntries.shadow and, while SetEntries.enabled
 * is set, is recorded with the vanilla structures list as a Seen. Later calls ask SetEntries.reuse
 * at HEAD and return its list without running the handler.
 */
package bons.furious.mixin.structurify_set_reuse;

import bons.furious.patch.structurify_set_reuse.SetEntries;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.StructureSet;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = StructureSet.class, priority = 1500, remap = false)
public abstract class StructureSetEntriesReuseMixin {

    @Shadow
    @Final
    private List<StructureSet.StructureSelectionEntry> structures;

    /**
     * Volatile so that a Seen written by one thread is visible whole to another; here it is only
     * ever replaced, not mutated.
     */
    @Unique
    private volatile SetEntries.Seen bons$seenEntries;

    @TargetHandler(mixin = "com.faboslav.structurify.common.mixin.structure.StructureSetMixin", name = "structurify$getStructures")
    @Inject(method = "@MixinSquared:Handler", at = @At("HEAD"), cancellable = true)
    private void bons$reuseEntries(Operation<List<StructureSet.StructureSelectionEntry>> original,
                                   CallbackInfoReturnable<List<StructureSet.StructureSelectionEntry>> cir) {
        SetEntries.Seen seen = bons$seenEntries;
        if (seen == null) return;
        // The double cast through Object is needed because the compiler does not know StructureSet
        // implements the accessor, which Mixin adds at runtime; a null result lets the handler run
        // normally.
        List<StructureSet.StructureSelectionEntry> kept = (List<StructureSet.StructureSelectionEntry>) SetEntries.reuse(seen, this.structures, ((StructurifyAnswerAccess) (Object) this).bons$structurifyAnswer());
        if (kept != null) {
            cir.setReturnValue(kept);
        }
    }

    @TargetHandler(mixin = "com.faboslav.structurify.common.mixin.structure.StructureSetMixin", name = "structurify$getStructures")
    @ModifyReturnValue(method = "@MixinSquared:Handler", at = @At("RETURN"))
    private List<StructureSet.StructureSelectionEntry> bons$keepEntries(List<StructureSet.StructureSelectionEntry> answer) {
        SetEntries.shadow(answer);
        if (SetEntries.enabled) {
            SetEntries.Seen seen = bons$seenEntries;
            // These are identity checks: a new Seen is built only when the structures list or the
            // answer is a different object, so repeated calls returning the same list keep one
            // record.
            if (seen == null || seen.original() != this.structures || seen.answer() != answer) {
                bons$seenEntries = SetEntries.seen(this.structures, answer);
            }
        }
        return answer;
    }
}
