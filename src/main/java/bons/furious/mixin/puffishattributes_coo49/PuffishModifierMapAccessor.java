/*
 * Casting an AttributeInstance to this interface reads its modifiers keyed by resource location,
 * without reflection at call time.
 */
package bons.furious.mixin.puffishattributes_coo49;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The instance's by-id modifier map, read by {@code PuffishLean.allEmpty}. */
@Mixin(value = AttributeInstance.class, remap = false)
public interface PuffishModifierMapAccessor {
	/**
	 * The field name is used as written, because the mixin sets remap = false.
	 */
	@Accessor("modifierById")
	Map<ResourceLocation, AttributeModifier> bons$puffishattributesCoo49ById();
}
