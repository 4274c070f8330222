/*
 * Swaps the event argument of the Armageddon animation factory's entity tick handler, at method
 * entry, for whatever AnimationGuards.ARMAGEDDON.filter returns.
 */
package bons.furious.mixin.mcreator_guards49;

import bons.furious.patch.mcreator_guards49.AnimationGuards;

import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Runs the tick event through the Armageddon animation guard before the
 * animation factory handles it.
 */
@Mixin(targets = "net.mcreator.armageddonmod.init.EntityAnimationFactory", remap = false)
public abstract class ArmageddonEntityGuardMixin {

    /**
     * With argsOnly and a HEAD injection point, the returned value overwrites the Pre parameter
     * before any of the handler's own code reads it.
     */
    @ModifyVariable(method = "onEntityTick(Lnet/neoforged/neoforge/event/tick/EntityTickEvent$Pre;)V",
            at = @At("HEAD"), argsOnly = true, remap = false)
    private static EntityTickEvent.Pre bons$skipNonGeckoEntity(EntityTickEvent.Pre event) {
        return AnimationGuards.ARMAGEDDON.filter(event);
    }
}
