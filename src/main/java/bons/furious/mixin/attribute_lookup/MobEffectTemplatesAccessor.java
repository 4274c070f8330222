/*
 * Mixin applies this interface to MobEffect, so casting an effect to it exposes the private
 * attributeModifiers map of per-attribute templates.
 */
package bons.furious.mixin.attribute_lookup;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to an effect's attribute modifier templates.
 */
@Mixin(value = MobEffect.class, remap = false)
public interface MobEffectTemplatesAccessor {

    /**
     * Gives back the field's own map, not a copy.
     */
    @Accessor(value = "attributeModifiers", remap = false)
    Map<Holder<Attribute>, MobEffect.AttributeTemplate> bons$refreshTemplates();
}
