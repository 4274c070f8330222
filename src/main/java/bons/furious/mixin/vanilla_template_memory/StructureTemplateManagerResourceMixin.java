/*
 * Marks the span of StructureTemplateManager.loadFromResource for TopAirTrim: enterResource runs
 * when the method starts and exitResource when it returns. Template loads that happen inside that
 * span, where StructureTemplateTopAirMixin asks TopAirTrim.fromResource, are treated as resource
 * loads and trimmed; loads reached any other way are left whole.
 */
package bons.furious.mixin.vanilla_template_memory;

import bons.furious.patch.vanilla_template_memory.TopAirTrim;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/* ---------------------------------------------------------------------- */
/*  Resource loads only.                                                  */
/* ---------------------------------------------------------------------- */

/**
 * Brackets the resource load path with the trim flag kept in
 * {@link TopAirTrim}.
 */
@Mixin(value = StructureTemplateManager.class, remap = false)
public abstract class StructureTemplateManagerResourceMixin {

    /**
     * HEAD runs before vanilla opens the resource, so the flag is already set when the nested
     * StructureTemplate.load finishes.
     */
    @Inject(method = "loadFromResource(Lnet/minecraft/resources/ResourceLocation;)Ljava/util/Optional;", at = @At("HEAD"))
    private void bons$resourceStart(final ResourceLocation id, final CallbackInfoReturnable<Optional<StructureTemplate>> cir) {
        // Must pair with exitResource below, so each entry is closed by the matching return.
        TopAirTrim.enterResource();
    }

    /**
     * RETURN fires at each return instruction, including the empty Optional path.
     */
    @Inject(method = "loadFromResource(Lnet/minecraft/resources/ResourceLocation;)Ljava/util/Optional;", at = @At("RETURN"))
    private void bons$resourceEnd(final ResourceLocation id, final CallbackInfoReturnable<Optional<StructureTemplate>> cir) {
        // Closes the span opened in bons$resourceStart.
        TopAirTrim.exitResource();
    }
}
