/*
 * Wraps the item test lambda$getLogItems$0 in CraftingDisplayHandler, so each item check goes
 * through GdLogs.isLog, which receives the original test and returns the answer used.
 */
package bons.furious.mixin.goetydelight_coo49;

import bons.furious.patch.goetydelight_coo49.GdLogs;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "net.v_black_cat.goetydelight.render.item.CraftingDisplayHandler", remap = false)
public abstract class GdDisplayLogScanMixin {
    @WrapMethod(method = "lambda$getLogItems$0(Lnet/minecraft/world/item/Item;)Z")
    private static boolean bons$goetydelightDisplayLogTest(Item item, Operation<Boolean> original) {
        return GdLogs.isLog(item, original);
    }
}
