/*
 * Replaces the incoming redstone power a modular router works out for a position with the value
 * from RouterExtruderSides.power, but only while that patch is enabled and the router's extension
 * data tag is empty. In every other case the router's own calculation runs unchanged.
 */
package bons.furious.mixin.modularrouters_coo49;

import bons.furious.patch.modularrouters_coo49.RouterExtruderSides;

import me.desht.modularrouters.block.tile.ModularRouterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ModularRouterBlockEntity.class, remap = false)
public abstract class RouterRedstoneMixin {

    @Shadow
    public abstract CompoundTag getExtensionData();

    @Inject(method = "calculateIncomingRedstonePower(Lnet/minecraft/core/BlockPos;)I",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$modularroutersExtruderSides(BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        if (!RouterExtruderSides.enabled || !getExtensionData().isEmpty()) {
            return;
        }
        // Setting a return value at HEAD cancels the original body, so the router's own
        // calculation is skipped entirely for this call.
        cir.setReturnValue(RouterExtruderSides.power((ModularRouterBlockEntity) (Object) this, pos));
    }
}
