/*
 * Restricts BlueSharkOnInitialEntitySpawnProcedure.onEntityTick to BlueSharkEntity instances by
 * cancelling at the head whenever an EntityTickEvent.Pre carries any other entity.
 */
package bons.furious.mixin.benssharks;

import net.mcreator.sharks.entity.BlueSharkEntity;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.sharks.procedures.BlueSharkOnInitialEntitySpawnProcedure", remap = false)
public abstract class BlueSharkOnInitialEntitySpawnTickFilterMixin {
    @Inject(method = "onEntityTick(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void bons$skipUnrelatedEntity(EntityTickEvent.Pre event, CallbackInfo ci) {
        // An entity that is a BlueSharkEntity or a subclass lets the original handler run; every
        // other entity is stopped here.
        if (!(event.getEntity() instanceof BlueSharkEntity)) ci.cancel();
    }
}
