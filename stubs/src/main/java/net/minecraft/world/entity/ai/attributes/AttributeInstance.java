// Stand-in for Minecraft's AttributeInstance: only the members this project calls or its mixins name.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifierById = new HashMap<>();
    private final Map<ResourceLocation, AttributeModifier> permanentModifiers = new HashMap<>();
    private final Consumer<AttributeInstance> onDirty;
    private boolean dirty = true;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
    }

    public Holder<Attribute> getAttribute() { return attribute; }

    public void setDirty() {
        this.dirty = true;
        this.onDirty.accept(this);
    }

    public AttributeModifier getModifier(ResourceLocation id) { return modifierById.get(id); }
}
