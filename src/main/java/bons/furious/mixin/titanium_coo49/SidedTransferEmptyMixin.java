/*
 * Wraps the first isValidForAnySlot call in transfer. For an empty stack it can answer without the
 * lookup, while every other case still calls the original.
 */
package bons.furious.mixin.titanium_coo49;

import bons.furious.patch.titanium_coo49.TitaniumSidedTransfer;

import com.hrznstudio.titanium.component.inventory.SidedInventoryComponent;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Skips the first {@code isValidForAnySlot} lookup in {@code transfer} for an empty stack, unless
 * the destination may fill on read; {@code -1} stands for "no slot".
 */
@Mixin(value = SidedInventoryComponent.class, remap = false)
public abstract class SidedTransferEmptyMixin {

  /**
   * Ordinal 0 picks only the first isValidForAnySlot call in transfer, and any later calls stay
   * untouched.
   */
  @WrapOperation(
      method = "transfer(Lcom/hrznstudio/titanium/util/FacingUtil$Sideness;Lnet/neoforged/neoforge/items/IItemHandler;Lnet/neoforged/neoforge/items/IItemHandler;I)Z",
      at = @At(
          value = "INVOKE",
          target = "Lcom/hrznstudio/titanium/component/inventory/SidedInventoryComponent;isValidForAnySlot(Lnet/neoforged/neoforge/items/IItemHandler;Lnet/minecraft/world/item/ItemStack;)I",
          ordinal = 0),
      require = 1,
      allow = 1)
  private int bons$titaniumSidedTransferEmpty(SidedInventoryComponent self, IItemHandler dest, ItemStack stack,
      Operation<Integer> original) {
    // All three must hold: the patch is enabled, the stack is empty, and fillsOnRead reports false
    // for the destination. Otherwise the lookup runs as usual.
    if (TitaniumSidedTransfer.enabled && stack.isEmpty() && !TitaniumSidedTransfer.fillsOnRead(dest)) {
      TitaniumSidedTransfer.skipped();
      // This reports no slot found for the empty stack.
      return -1;
    }
    // The original receives the same receiver, destination and stack.
    return original.call(self, dest, stack);
  }
}
