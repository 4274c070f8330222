package bons.furious.mixin.ldlib_metadata;

import bons.furious.patch.ldlib_metadata.LdlibMetadata;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.lowdragmc.lowdraglib.client.model.custommodel.LDLMetadataSection;

import java.util.Optional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * remap = false, so the LDLib names are matched as written.
 */
@Mixin(value = LDLMetadataSection.class, remap = false)
public abstract class LDLMetadataSectionMixin {

    // the second Optional.get() in getMetadata is answered by LdlibMetadata, which may return a
    // replacement when the section is absent; optional, so a missing target does not fail loading
    @WrapOperation(method = "getMetadata(Lnet/minecraft/resources/ResourceLocation;)Lcom/lowdragmc/lowdraglib/client/model/custommodel/LDLMetadataSection;", at = @At(value = "INVOKE", target = "Ljava/util/Optional;get()Ljava/lang/Object;", ordinal = 1), require = 0)
    private static Object bons$sectionOrMissing(Optional<?> section, Operation<Object> original) {
        // The original operation is passed along so LdlibMetadata can still fall back to the plain
        // get(), which throws on an empty Optional.
        return LdlibMetadata.section(section, original);
    }
}
