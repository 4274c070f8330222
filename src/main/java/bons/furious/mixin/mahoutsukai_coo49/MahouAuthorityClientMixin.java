/*
 * Hooks the start of BorrowedAuthorityPotion.authorityLivingUpdate so that MahouTicks.authority
 * sees the entity, and may replace it, before the method body reads its parameter.
 */
package bons.furious.mixin.mahoutsukai_coo49;

import bons.furious.patch.mahoutsukai_coo49.MahouTicks;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Passes the entity through MahouTicks.authority before the authority update runs.
 */
@Mixin(targets = "stepsword.mahoutsukai.potion.BorrowedAuthorityPotion", remap = false)
public abstract class MahouAuthorityClientMixin {

    /**
     * argsOnly limits the match to parameters, and the method has a single LivingEntity parameter.
     */
    @ModifyVariable(
        method = "authorityLivingUpdate(Lnet/minecraft/world/entity/LivingEntity;)V",
        at = @At("HEAD"),
        argsOnly = true,
        require = 1,
        allow = 1
    )
    private static LivingEntity bons$mahoutsukaiCoo49AuthorityClient(LivingEntity living) {
        // Whatever MahouTicks.authority returns becomes the parameter for the rest of the method.
        return MahouTicks.authority(living);
    }
}
