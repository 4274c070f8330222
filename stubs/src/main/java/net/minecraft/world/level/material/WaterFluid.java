// Stand-in for Minecraft's WaterFluid: only the members this project calls or its mixins name.
package net.minecraft.world.level.material;

public abstract class WaterFluid extends Fluid {
}
