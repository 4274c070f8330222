/*
 * Swaps the Level.isClientSide() result used inside AttackSpellHandler.onClientAttackEntity for
 * what BscSpells.sendHitSwing returns when given that result. With require and allow both set to
 * one, the mixin fails to apply unless exactly one such call is found.
 */
package bons.furious.mixin.betterspellcasting_coo49;

import bons.furious.patch.betterspellcasting_coo49.BscSpells;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Replaces the client-side check in AttackSpellHandler.onClientAttackEntity with the
 * decision from BscSpells.sendHitSwing.
 */
@Mixin(targets = "net.kayn.better_spellcasting.event.AttackSpellHandler", remap = false)
public abstract class BscSwingPacketMixin {

    @ModifyExpressionValue(method = "onClientAttackEntity(Lnet/neoforged/neoforge/event/entity/player/AttackEntityEvent;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;isClientSide()Z"), require = 1, allow = 1)
    private static boolean bons$betterspellcastingCoo49HitSwingPacket(boolean clientSide) {
        // The method's branch sees this value in place of the real side check.
        return BscSpells.sendHitSwing(clientSide);
    }
}
