// Stand-in for Minecraft's Attribute: only the members this project calls or its mixins name.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    public double sanitizeValue(double value) { return value; }
}
