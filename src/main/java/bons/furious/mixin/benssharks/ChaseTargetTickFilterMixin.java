/*
 * Cancels ChaseTargetProcedure.onEntityTick at its head on every EntityTickEvent.Pre, so no part
 * of that procedure runs during entity ticks for any entity.
 */
package bons.furious.mixin.benssharks;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.sharks.procedures.ChaseTargetProcedure", remap = false)
public abstract class ChaseTargetTickFilterMixin {
    @Inject(method = "onEntityTick(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void bons$skipUnrelatedEntity(EntityTickEvent.Pre event, CallbackInfo ci) {
        // The event is not inspected; every call returns before the handler's own code.
        ci.cancel();
    }
}
