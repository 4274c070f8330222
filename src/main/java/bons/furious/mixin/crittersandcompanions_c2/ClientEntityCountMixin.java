/*
 * Keeps the entity class counts in step with the client level: an entity is counted as tracking
 * starts and uncounted once tracking has ended.
 */
package bons.furious.mixin.crittersandcompanions_c2;

import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Feeds the entity class count layer from the client level's tracked entities. */
@Mixin(targets = "net.minecraft.client.multiplayer.ClientLevel$EntityCallbacks", remap = false)
public abstract class ClientEntityCountMixin {

    /**
     * At HEAD the count goes up before any of the stock tracking-start code runs.
     */
    @Inject(method = "onTrackingStart(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"))
    private void bons$counted(Entity entity, CallbackInfo ci) {
        EntityClassCounts.added(entity);
    }

    /**
     * At RETURN the count drops only after onTrackingEnd finishes normally. If that method throws,
     * the entity stays counted.
     */
    @Inject(method = "onTrackingEnd(Lnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"))
    private void bons$uncounted(Entity entity, CallbackInfo ci) {
        EntityClassCounts.removed(entity);
    }
}
