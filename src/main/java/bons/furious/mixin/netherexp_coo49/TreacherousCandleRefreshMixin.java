/*
 * Wraps the addEffect call inside CiergeOfTreacheryBlockEntity.updateBossBarPlayers so that
 * NetherExpFixes can suppress it while the player's current effect still counts as fresh. The wrap
 * acts only while NetherExpFixes.candleRefresh is set.
 */
package bons.furious.mixin.netherexp_coo49;

import bons.furious.patch.netherexp_coo49.NetherExpFixes;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The target is named as a string and remapping is off, so the method and call descriptors are
 * matched exactly as written; require = 1 makes applying the mixin fail if the call is absent.
 */
@Mixin(targets = "net.jadenxgamer.netherexp.core.block.entity.CiergeOfTreacheryBlockEntity", remap = false)
public abstract class TreacherousCandleRefreshMixin {

    // Skips re-granting the effect while the player's current one is still fresh;
    // otherwise the original addEffect runs untouched.
    @WrapOperation(method = "updateBossBarPlayers(Lnet/jadenxgamer/netherexp/core/block/entity/CiergeOfTreacheryBlockEntity;Ljava/util/List;Lnet/minecraft/world/level/Level;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerPlayer;addEffect(Lnet/minecraft/world/effect/MobEffectInstance;)Z"),
            require = 1, allow = 1)
    private static boolean bons$refreshBetrayedHalf(ServerPlayer player, MobEffectInstance given, Operation<Boolean> original) {
        if (NetherExpFixes.candleRefresh && NetherExpFixes.stillFresh(player, given)) {
            // Reports false to updateBossBarPlayers, as though addEffect had applied nothing.
            return false;
        }
        return original.call(player, given);
    }
}
