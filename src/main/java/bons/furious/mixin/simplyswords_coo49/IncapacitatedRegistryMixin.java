package bons.furious.mixin.simplyswords_coo49;

import bons.furious.patch.simplyswords_coo49.IncapacitatedSnapshot;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.sweenus.simplyswords.api.IncapacitatingStatusEffectRegistry;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * {@code isIncapacitated} answers from a snapshot of {@code EFFECTS} kept by
 * {@link IncapacitatedSnapshot}.
 *
 * <p>Every {@code register(..)} republishes the snapshot at its {@code RETURN}, so effects
 * added after class initialization are seen as well.
 */
@Mixin(value = IncapacitatingStatusEffectRegistry.class, remap = false)
public abstract class IncapacitatedRegistryMixin {

    @Shadow @Final private static Set<ResourceLocation> EFFECTS;

    /**
     * Overwrite replaces the whole original body, so later changes to it upstream are not picked
     * up here.
     */
    @Overwrite
    public static boolean isIncapacitated(LivingEntity entity) {
        return IncapacitatedSnapshot.isIncapacitated(entity, EFFECTS);
    }

    @Inject(
            method = "register",
            at = @At("RETURN")
    )
    private static void bons$republishIncapacitating(ResourceLocation effectId, CallbackInfo ci) {
        // Runs at RETURN so the snapshot already contains the effect just registered; an earlier
        // point would leave it out until the next register call.
        IncapacitatedSnapshot.publish(EFFECTS);
    }
}
