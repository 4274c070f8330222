// Stand-in for Minecraft's DimensionSpecialEffects: only the members this project calls or its mixins name.
package net.minecraft.client.renderer;

public abstract class DimensionSpecialEffects {
    public static class OverworldEffects extends DimensionSpecialEffects {
    }

    public static class NetherEffects extends DimensionSpecialEffects {
    }

    public static class EndEffects extends DimensionSpecialEffects {
    }
}
