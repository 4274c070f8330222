// Stand-in for Minecraft's LavaFluid: only the members this project calls or its mixins name.
package net.minecraft.world.level.material;

public abstract class LavaFluid extends Fluid {
}
