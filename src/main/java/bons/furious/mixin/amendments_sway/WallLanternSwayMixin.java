/*
 * Intercepts the packet that WallLanternBlock.entityInside sends to every client tracking the
 * entity touching the lantern. It hands the entity, the payload and the original send to
 * AmendmentsSway.send. Nothing reaches clients for that contact unless AmendmentsSway.send calls
 * original, so the decision about when the packet goes out lives there.
 */
package bons.furious.mixin.amendments_sway;

import bons.furious.patch.amendments_sway.AmendmentsSway;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.mehvahdjukaar.amendments.common.block.WallLanternBlock", remap = false)
public abstract class WallLanternSwayMixin {

    // require = 0 AND allow = 1: match the send() at most once, but never fail to load if it is missing.
    @WrapOperation(
            method = "entityInside(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/Entity;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/mehvahdjukaar/moonlight/api/platform/network/NetworkHelper;sendToAllClientPlayersTrackingEntity(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V"
            ),
            require = 0,
            allow = 1
    )
    private void bons$swayOnlyWhenMoved(Entity entity, CustomPacketPayload message, Operation<Void> original) {
        // The wrapper itself adds no condition, so all filtering depends on AmendmentsSway.
        AmendmentsSway.send(entity, message, original);
    }
}
