/*
 * Replaces AbstractBag.getOccupied when BagCount.enabled is set and BagCount.plain accepts the
 * bag's runtime class. It returns BagCount.count(getInvSize(stack), stack) instead of the original
 * result. A result of Integer.MIN_VALUE leaves the original method to run. With SHADOW set, the
 * count and getContent(stack) go through BagCount.shadow first, and its result is returned.
 */
package bons.furious.mixin.l2backpack_coo49;

import bons.furious.patch.l2backpack_coo49.BagCount;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.xkmc.l2backpack.content.bag.AbstractBag", remap = false)
public abstract class BagOccupiedMixin {
    @Shadow
    public abstract int getInvSize(ItemStack stack);

    @Shadow
    public abstract NonNullList<ItemStack> getContent(ItemStack stack);

    @Inject(method = "getOccupied(Lnet/minecraft/world/item/ItemStack;)I",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$l2backpack_coo49Occupied(final ItemStack stack, final CallbackInfoReturnable<Integer> cir) {
        // getClass() gives the runtime subclass, so plain decides per concrete bag class rather
        // than for AbstractBag itself.
        if (!BagCount.enabled || !BagCount.plain(getClass())) {
            return;
        }

        int used = BagCount.count(getInvSize(stack), stack);
        // Integer.MIN_VALUE means the count couldn't be taken; fall back to the original method.
        if (used == Integer.MIN_VALUE) {
            return;
        }

        if (BagCount.SHADOW) {
            used = BagCount.shadow(used, getContent(stack));
        }

        cir.setReturnValue(used);
    }
}
