/*
 * Injects at the head of MobCharmItem.onLivingUpdate and cancels the whole handler when the
 * ticking entity is living and ReliquaryCharmGate.noCharm reports no charm for it, so the rest of
 * the handler's body is skipped for that tick.
 */
package bons.furious.mixin.reliquary_charm;

import bons.furious.patch.reliquary_charm.ReliquaryCharmGate;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import reliquary.item.MobCharmItem;

/**
 * Skips {@code MobCharmItem.onLivingUpdate} for living entities whose type
 * the gate reports as having no charm.
 */
@Mixin(value = MobCharmItem.class, remap = false)
public abstract class MobCharmItemTypeGateMixin {

    @Inject(method = "onLivingUpdate", at = @At("HEAD"), cancellable = true, remap = false)
    private void bons$noCharmForType(
        EntityTickEvent.Pre event, CallbackInfo ci) {
        // Entities that are not LivingEntity fail the pattern match and always fall through to the
        // original handler.
        if (event.getEntity() instanceof LivingEntity living
            && ReliquaryCharmGate.noCharm(living)) {
            ci.cancel();
        }
    }
}
