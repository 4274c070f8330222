package bons.furious.mixin.arsnspells_coo49;

import bons.furious.patch.arsnspells_coo49.AnsCooldowns;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.neoforged.neoforge.attachment.AttachmentType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wraps the build() call of the ArsNSpells cooldown attachment so the builder is marked
 * to be copied on death before the attachment type is built.
 */
@Mixin(targets = "com.otectus.arsnspells.data.AttachmentTypes", remap = false)
public abstract class AnsCooldownAttachmentMixin {

    /**
     * require = 1 and allow = 1 make loading fail unless exactly one build() call in this lambda
     * is wrapped, so a change to the target lambda shows up at startup.
     */
    @WrapOperation(method = "lambda$static$1()Lnet/neoforged/neoforge/attachment/AttachmentType;", at = @At(value = "INVOKE", target = "Lnet/neoforged/neoforge/attachment/AttachmentType$Builder;build()Lnet/neoforged/neoforge/attachment/AttachmentType;"), require = 1, allow = 1)
    private static AttachmentType bons$arsnspellsCooldownsCopyOnDeath(AttachmentType.Builder builder, Operation<AttachmentType> original) {
        // copyOnDeath is applied to the builder before the original build() call runs.
        return original.call(AnsCooldowns.copyOnDeath(builder));
    }
}
