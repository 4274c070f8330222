// Stand-in for Minecraft's AttributeSupplier: only the members this project calls or its mixins name.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;

public class AttributeSupplier {
    private final Map<Holder<Attribute>, AttributeInstance> instances;

    public AttributeSupplier(Map<Holder<Attribute>, AttributeInstance> instances) { this.instances = instances; }

    public boolean hasAttribute(Holder<Attribute> attribute) { return instances.containsKey(attribute); }

    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
        // Returns a fresh instance without copying the stored one's base value and modifiers,
        // which Minecraft copies over.
        return instances.containsKey(attribute) ? new AttributeInstance(attribute, onDirty) : null;
    }
}
