package bons.furious.mixin.vanilla_lookup_loops;

import bons.furious.patch.vanilla_lookup_loops.RlStrings;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the first {@code ResourceLocation.toString()} result per instance and returns it on
 * later calls. {@link RlStrings#enabled} is the global switch; under {@link RlStrings#SHADOW}
 * the string is built anyway and compared against the kept one.
 */
@SuppressWarnings({"MixinAnnotationTarget", "MixinAnnotationInvalidTarget"})
@Mixin(value = ResourceLocation.class, remap = false)
public abstract class ResourceLocationStringMixin {

    // Null until the first toString made while enabled. Once set it is never replaced, even if the
    // switch goes off later.
    @Unique
    private String bons$text;

    /** Returns the kept string instead of building a new one. */
    @Inject(method = "toString()Ljava/lang/String;",
            at = @At("HEAD"),
            cancellable = true)
    private void bons$keptText(CallbackInfoReturnable<String> cir) {
        String text = bons$text;
        // Under shadow the kept string is not returned, so the body builds a fresh one for the
        // RETURN handler to compare.
        if (text != null && RlStrings.enabled && !RlStrings.SHADOW) {
            cir.setReturnValue(text);
        }
    }

    /**
     * Keeps a freshly built string, or checks it against the kept one under shadow;
     * the return value passes through unchanged in all cases.
     */
    @ModifyReturnValue(method = "toString()Ljava/lang/String;", at = @At("RETURN"))
    private String bons$keepText(String text) {
        if (RlStrings.enabled) {
            String kept = bons$text;
            if (kept == null) {
                // Keeps whatever RlStrings.first returns, while this call's caller still gets text
                // itself.
                bons$text = RlStrings.first(text);
            } else if (RlStrings.SHADOW) {
                RlStrings.shadow(kept, text);
            }
        }
        return text;
    }
}
