/*
 * Mixin applies this interface to AttributeMap and generates both getters from the private
 * attributes and supplier fields. Callers cast an AttributeMap to this interface to read them.
 */
package bons.furious.mixin.attribute_lookup;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to the attribute map's instance map and its supplier.
 */
@Mixin(value = AttributeMap.class, remap = false)
public interface AttributeMapRefreshAccessor {

    /**
     * Returns the field's own map reference, not a copy, so changes made through it reach the
     * attribute map.
     */
    @Accessor(value = "attributes", remap = false)
    Map<Holder<Attribute>, AttributeInstance> bons$refreshInstances();

    @Accessor(value = "supplier", remap = false)
    AttributeSupplier bons$refreshSupplier();
}
