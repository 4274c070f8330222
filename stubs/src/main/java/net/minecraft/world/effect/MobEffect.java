// Stand-in for Minecraft's MobEffect: only the members this project calls or its mixins name.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

import it.unimi.dsi.fastutil.ints.Int2DoubleFunction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final Map<Holder<Attribute>, AttributeTemplate> attributeModifiers = new HashMap<>();
    private final boolean beneficial;

    /**
     * Takes a flag, where Minecraft takes a category and colour and derives isBeneficial from that
     * category.
     */
    protected MobEffect(boolean beneficial) { this.beneficial = beneficial; }

    public boolean isBeneficial() { return beneficial; }

    public record AttributeTemplate(ResourceLocation id, double amount, AttributeModifier.Operation operation, Int2DoubleFunction curve) {
    }
}
