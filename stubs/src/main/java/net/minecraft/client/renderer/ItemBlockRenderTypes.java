// Stand-in for Minecraft's ItemBlockRenderTypes: only the members this project calls or its mixins name.
package net.minecraft.client.renderer;

import com.github.L_Ender.lionfishapi.client.event.EventGetFluidRenderType;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.NeoForge;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class ItemBlockRenderTypes {
    public static RenderType getRenderLayer(FluidState state) {
        CallbackInfoReturnable<RenderType> cir = new CallbackInfoReturnable<>("getRenderLayer", true);
        handler$zza000$lionfish_getFluidRenderLayer(state, cir);
        if (cir.isCancelled()) return cir.getReturnValue();
        return null;
    }

    // Lionfish API's handler, merged here by its ItemBlockRenderTypesMixin; MixinSquared's @TargetHandler selects it.
    private static void handler$zza000$lionfish_getFluidRenderLayer(FluidState state, CallbackInfoReturnable<RenderType> cir) {
        EventGetFluidRenderType event = NeoForge.EVENT_BUS.post(new EventGetFluidRenderType(state, cir.getReturnValue()));
        if (event.getResult() != EventGetFluidRenderType.Result.DEFAULT) cir.setReturnValue(event.getRenderType());
    }
}
