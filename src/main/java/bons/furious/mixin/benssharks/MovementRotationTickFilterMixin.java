/*
 * Turns off the movement rotation procedure's entity-tick handler completely: the head injection
 * cancels every call, so its body never runs for any entity.
 */
package bons.furious.mixin.benssharks;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.sharks.procedures.MovementRotationProcedure", remap = false)
public abstract class MovementRotationTickFilterMixin {

    @Inject(method = "onEntityTick(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void bons$skipUnrelatedEntity(EntityTickEvent.Pre event, CallbackInfo ci) {
        // Unlike the spawn-procedure filters, there is no entity test here, so the cancel applies
        // to every tick event.
        ci.cancel();
    }
}
