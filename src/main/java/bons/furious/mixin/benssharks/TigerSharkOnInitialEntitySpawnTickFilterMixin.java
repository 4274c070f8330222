/*
 * Limits the tiger shark spawn procedure's per-tick hook to tiger sharks by cancelling the handler
 * at its head for every other entity.
 */
package bons.furious.mixin.benssharks;

import net.mcreator.sharks.entity.TigerSharkEntity;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.sharks.procedures.TigerSharkOnInitialEntitySpawnProcedure", remap = false)
public abstract class TigerSharkOnInitialEntitySpawnTickFilterMixin {

    @Inject(method = "onEntityTick(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void bons$skipUnrelatedEntity(EntityTickEvent.Pre event, CallbackInfo ci) {
        // A cancel here skips the whole original body, since nothing has run yet. TigerSharkEntity
        // and its subclasses pass, while other entities and null are cancelled.
        if (!(event.getEntity() instanceof TigerSharkEntity)) ci.cancel();
    }
}
