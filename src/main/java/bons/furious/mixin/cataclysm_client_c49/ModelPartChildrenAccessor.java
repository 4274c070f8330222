/*
 * Gives other code read access to a model part's child parts, keyed by name, by casting the
 * ModelPart to this interface.
 */
package bons.furious.mixin.cataclysm_client_c49;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link ModelPart}'s private child map.
 */
@Mixin(value = ModelPart.class, remap = false)
public interface ModelPartChildrenAccessor {
    @Accessor(value = "children", remap = false)
    Map<String, ModelPart> bons$cataclysmChildren();
}
