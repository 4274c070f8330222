// Stand-in for Minecraft's Fluid: only the members this project calls or its mixins name.
package net.minecraft.world.level.material;

public abstract class Fluid {
    public boolean isSame(Fluid fluid) { return fluid == this; }
}
