package bons.furious.mixin.legendarymonsters_c49;

import bons.furious.patch.legendarymonsters_c49.BossMusicTrackers;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Route boss music sends through `BossMusicTrackers` instead of sending to every player.
 */
@Mixin(targets = "net.miauczel.legendary_monsters.entity.AnimatedMonster.OriginClasses.IAnimatedBoss", remap = false)
public abstract class BossMusicTrackersMixin {

    /**
     * Re-route both sends in tick with the boss itself as the source.
     */
    @WrapOperation(method = "tick()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/miauczel/legendary_monsters/LegendaryMonsters;sendMSGToAll(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V",
                    remap = false),
            require = 2, allow = 2, remap = false)
    private void bons$musicToTrackers(CustomPacketPayload message, Operation<Void> original) {
        // Casting through Object reaches the boss instance from inside the interface's tick.
        // original is handed on so BossMusicTrackers decides how the payload goes out. require and
        // allow of 2 fail loading if tick stops making exactly two sends.
        BossMusicTrackers.send((Entity) (Object) this, message, original);
    }
}
