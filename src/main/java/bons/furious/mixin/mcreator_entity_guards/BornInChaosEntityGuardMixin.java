/*
 * Replaces the event argument of the target's onEntityTick handler with the result of
 * EntityGuards.filter before any of the handler's code runs.
 */
package bons.furious.mixin.mcreator_entity_guards;

import bons.furious.patch.mcreator_entity_guards.EntityGuards;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "net.mcreator.borninchaosv.init.EntityAnimationFactory", remap = false)
public abstract class BornInChaosEntityGuardMixin {

    /**
     * Runs at HEAD and with argsOnly, so the handler body reads only the event that filter
     * returns.
     */
    @ModifyVariable(method = "onEntityTick(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)V", at = @At("HEAD"), argsOnly = true, remap = false)
    private static EntityTickEvent.Pre bons$skipNonGeckoEntity(EntityTickEvent.Pre event) {
        return EntityGuards.filter(event);
    }
}
