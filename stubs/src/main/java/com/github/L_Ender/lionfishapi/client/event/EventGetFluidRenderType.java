// Stand-in for the targeted mod's EventGetFluidRenderType: only the members this project calls or its mixins name.
package com.github.L_Ender.lionfishapi.client.event;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.bus.api.Event;

public class EventGetFluidRenderType extends Event {
    private final FluidState fluidState;
    private RenderType renderType;
    private Result result = Result.DEFAULT;

    public EventGetFluidRenderType(FluidState fluidState, RenderType renderType) {
        this.fluidState = fluidState;
        this.renderType = renderType;
    }

    public RenderType getRenderType() {
        return renderType;
    }

    public Result getResult() {
        return result;
    }

    public enum Result {
        DEFAULT
    }
}
