/*
 * Lets MahouTicks.ripper inspect or swap the living entity at the head of
 * TheRipper.ripperLivingTick, ahead of any code in that method.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouTicks;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Passes the living entity through MahouTicks.ripper before the ripper tick runs.
 */
@Mixin(targets = "stepsword.mahoutsukai.item.spells.secret.ripper.TheRipper", remap = false)
public abstract class MahouRipperFirstMixin {

    /**
     * argsOnly with a single LivingEntity parameter makes the match unambiguous. require and allow
     * at 1 make loading fail if the signature no longer matches.
     */
    @ModifyVariable(
        method = "ripperLivingTick(Lnet/minecraft/world/entity/LivingEntity;)V",
        at = @At("HEAD"),
        argsOnly = true,
        require = 1,
        allow = 1
    )
    private static LivingEntity bons$mahoutsukaiCoo49RipperFirst(LivingEntity living) {
        return MahouTicks.ripper(living);
    }
}
