/*
 * Wraps the argument-less RandomSource.nextInt() call inside Legendary Monsters' onLivingHurt
 * handler. AnnihilatorChance.draw gets both the random source and the stock roll, and it decides
 * which int the handler actually sees.
 */
package bons.furious.mixin.legendarymonsters_c49;

import bons.furious.patch.legendarymonsters_c49.AnnihilatorChance;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The Annihilator chance roll made while handling incoming damage.
 */
@Mixin(targets = "net.miauczel.legendary_monsters.event.ForgeEvents", remap = false)
public abstract class AnnihilatorChanceMixin {

    /**
     * Pass the RandomSource#nextInt() roll through AnnihilatorChance.
     */
    @WrapOperation(method = "onLivingHurt(Lnet/neoforged/neoforge/event/entity/living/LivingIncomingDamageEvent;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/RandomSource;nextInt()I", remap = false),
            require = 1, allow = 1, remap = false)
    private static int bons$annihilatorRoll(RandomSource random, Operation<Integer> original) {
        // The stock roll is drawn through original.call before draw runs, so the source advances
        // at least as it does without the wrap. Whatever draw returns replaces that roll, and
        // require and allow of 1 bind this to a single such call.
        return AnnihilatorChance.draw(random, original.call(random));
    }
}
