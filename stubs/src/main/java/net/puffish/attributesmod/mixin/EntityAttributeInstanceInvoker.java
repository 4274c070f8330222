// Stand-in for the targeted mod's EntityAttributeInstanceInvoker: only the members this project calls or its mixins name.
package net.puffish.attributesmod.mixin;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public interface EntityAttributeInstanceInvoker {
    Map<ResourceLocation, AttributeModifier> invokeGetModifiersByOperation(AttributeModifier.Operation operation);
}
