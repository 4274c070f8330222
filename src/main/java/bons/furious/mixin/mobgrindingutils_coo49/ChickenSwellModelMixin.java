/*
 * Wraps four calls inside renderChickenSwell: building the body layer, baking its root part,
 * constructing the ChickenBodyModel and resolving the texture location. Each wrapper passes its
 * arguments and the untouched Operation to ChickenSwellModels, which returns the value the render
 * method then uses and decides whether the original call runs at all. Because require and allow
 * are both 1, each target must match exactly one call site, or mixin application fails.
 */
package bons.furious.mixin.mobgrindingutils_coo49;

import bons.furious.patch.mobgrindingutils_coo49.ChickenSwellModels;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import mob_grinding_utils.events.RenderChickenSwell;
import mob_grinding_utils.models.ChickenBodyModel;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the layer, root part, model and texture lookups of the chicken swell
 * renderer through {@link ChickenSwellModels}.
 */
@Mixin(value = RenderChickenSwell.class, remap = false)
public abstract class ChickenSwellModelMixin {

    /**
     * The layer handler takes no receiver or arguments because createBodyLayer is static.
     */
    @WrapOperation(method = "renderChickenSwell(Lnet/neoforged/neoforge/client/event/RenderLivingEvent$Post;)V",
            at = @At(value = "INVOKE",
                    target = "Lmob_grinding_utils/models/ChickenBodyModel;createBodyLayer()Lnet/minecraft/client/model/geom/builders/LayerDefinition;"),
            require = 1, allow = 1)
    private LayerDefinition bons$mobgrindingutilsSwellLayer(
            Operation<LayerDefinition> original) {
        return ChickenSwellModels.layer(original);
    }

    /**
     * The bakeRoot handler receives the LayerDefinition the render method calls bakeRoot on, along
     * with the original call.
     */
    @WrapOperation(method = "renderChickenSwell(Lnet/neoforged/neoforge/client/event/RenderLivingEvent$Post;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/model/geom/builders/LayerDefinition;bakeRoot()Lnet/minecraft/client/model/geom/ModelPart;"),
            require = 1, allow = 1)
    private ModelPart bons$mobgrindingutilsSwellPart(LayerDefinition definition,
            Operation<ModelPart> original) {
        return ChickenSwellModels.part(definition, original);
    }

    /**
     * A NEW injection point targets the constructor call, so the handler receives the ModelPart
     * constructor argument and must return the built model.
     */
    @WrapOperation(method = "renderChickenSwell(Lnet/neoforged/neoforge/client/event/RenderLivingEvent$Post;)V",
            at = @At(value = "NEW",
                    target = "(Lnet/minecraft/client/model/geom/ModelPart;)Lmob_grinding_utils/models/ChickenBodyModel;"),
            require = 1, allow = 1)
    private ChickenBodyModel bons$mobgrindingutilsSwellModel(ModelPart root,
            Operation<ChickenBodyModel> original) {
        return ChickenSwellModels.model(root, original);
    }

    /**
     * The texture path string goes to ChickenSwellModels together with the original RL.mc lookup.
     */
    @WrapOperation(method = "renderChickenSwell(Lnet/neoforged/neoforge/client/event/RenderLivingEvent$Post;)V",
            at = @At(value = "INVOKE",
                    target = "Lmob_grinding_utils/util/RL;mc(Ljava/lang/String;)Lnet/minecraft/resources/ResourceLocation;"),
            require = 1, allow = 1)
    private ResourceLocation bons$mobgrindingutilsSwellTexture(String path,
            Operation<ResourceLocation> original) {
        return ChickenSwellModels.texture(path, original);
    }
}
