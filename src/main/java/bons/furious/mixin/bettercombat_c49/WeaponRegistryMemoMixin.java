/*
 * Routes BetterCombat's WeaponRegistry.getAttributes through WeaponMemo.attributes and calls
 * WeaponMemo.bump around both register and decodeRegistry, the two places where registry data
 * changes.
 */
package bons.furious.mixin.bettercombat_c49;

import bons.furious.patch.bettercombat_c49.WeaponMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WeaponRegistry.class, remap = false)
public abstract class WeaponRegistryMemoMixin {

    @WrapMethod(method = "getAttributes(Lnet/minecraft/world/item/ItemStack;)Lnet/bettercombat/api/WeaponAttributes;")
    private static WeaponAttributes bons$bcAttributes(ItemStack stack, Operation<WeaponAttributes> original) {
        // The original lookup is passed in uncalled, so whether it runs is up to
        // WeaponMemo.attributes.
        return WeaponMemo.attributes(stack, original);
    }

    /**
     * Injected at HEAD and RETURN, so bump runs once before registration and once after it
     * completes normally; if register throws, only the first bump happens.
     */
    @Inject(method = "register(Lnet/minecraft/resources/ResourceLocation;Lnet/bettercombat/api/WeaponAttributes;)V", at = {@At("HEAD"), @At("RETURN")})
    private static void bons$bcRegistered(ResourceLocation itemId, WeaponAttributes attributes, CallbackInfo ci) {
        WeaponMemo.bump();
    }

    /**
     * Same two-point bump for a registry decode, so bump runs both before the decoded data is
     * applied and after a normal return.
     */
    @Inject(method = "decodeRegistry", at = {@At("HEAD"), @At("RETURN")})
    private static void bons$bcDecoded(CallbackInfo ci) {
        WeaponMemo.bump();
    }
}
