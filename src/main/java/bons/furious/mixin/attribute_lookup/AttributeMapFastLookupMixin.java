package bons.furious.mixin.attribute_lookup;

import bons.furious.patch.attribute_lookup.AttributeLookup;
import bons.furious.patch.attribute_lookup.AttributeReapply;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Fast path for getInstance on plain holders: an existing instance is returned straight from
 * the map, and an attribute the supplier doesn't know returns null without calling the
 * original. Anything else falls through to the original lookup. In shadow mode the original
 * still runs and its result is compared against the fast answer.
 */
@Mixin(value = AttributeMap.class, remap = false)
public abstract class AttributeMapFastLookupMixin {

    /**
     * Read directly so that the fast path never has to enter the original getInstance body.
     */
    @Shadow @Final private Map<Holder<Attribute>, AttributeInstance> attributes;
    @Shadow @Final private AttributeSupplier supplier;

    @WrapMethod(method = "getInstance(Lnet/minecraft/core/Holder;)Lnet/minecraft/world/entity/ai/attributes/AttributeInstance;")
    private AttributeInstance bons$fastInstance(Holder<Attribute> attribute, Operation<AttributeInstance> original) {
        // Only plain holders take the fast path; any other holder, or a disabled switch, always
        // goes to the original lookup.
        if (AttributeLookup.enabled && AttributeReapply.plainHolder(attribute)) {
            AttributeInstance instance = this.attributes.get(attribute);
            if (instance != null) {
                // Shadow mode still pays for the original call, and whatever shadow returns is the
                // answer, not necessarily the fast instance.
                return AttributeLookup.SHADOW
                        ? AttributeLookup.shadow(attribute, instance, original.call(attribute))
                        : instance;
            }
            // An attribute the supplier knows but has no instance for yet falls through to the
            // original rather than returning null.
            if (!this.supplier.hasAttribute(attribute)) {
                return AttributeLookup.SHADOW
                        ? AttributeLookup.shadow(attribute, null, original.call(attribute))
                        : null;
            }
        }
        return original.call(attribute);
    }
}
