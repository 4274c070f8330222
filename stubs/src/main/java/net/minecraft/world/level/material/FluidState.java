// Stand-in for Minecraft's FluidState: only the members this project calls or its mixins name.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid type;

    public FluidState(Fluid type) { this.type = type; }

    public Fluid getType() { return type; }

    public boolean isEmpty() { return type == null; }

    public boolean is(TagKey<Fluid> tag) { return false; }

    public BlockState createLegacyBlock() { return null; }
}
