/*
 * Applies the same EntityGuards.filter step as the other entity guard to this target's
 * onEntityTick handler.
 */
package bons.furious.mixin.mcreator_entity_guards;

import bons.furious.patch.mcreator_entity_guards.EntityGuards;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "net.mcreator.luminousbeasts.init.EntityAnimationFactory", remap = false)
public abstract class LuminousBeastsEntityGuardMixin {

    /**
     * Runs at HEAD, so whatever event filter returns replaces the parameter for the whole handler
     * body.
     */
    @ModifyVariable(method = "onEntityTick(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)V", at = @At("HEAD"), argsOnly = true, remap = false)
    private static EntityTickEvent.Pre bons$skipNonGeckoEntity(EntityTickEvent.Pre event) {
        return EntityGuards.filter(event);
    }
}
