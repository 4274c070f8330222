package bons.furious.mixin.jei_fake_menus;

import bons.furious.patch.jei_fake_menus.FakeMenuRelease;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import mezz.jei.library.plugins.vanilla.anvil.AnvilHelper;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.ItemStack;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * remap = false, so the JEI method and field names here are matched exactly as written, with no
 * mapping applied.
 */
@Mixin(value = AnvilHelper.class, remap = false)
public abstract class AnvilMenuReleaseMixin {

    // wraps the assignment of the fake anvil menu, so FakeMenuRelease sees each new menu right
    // after it has been stored
    @WrapOperation(
            method = "getFakeAnvilMenu",
            at = @At(value = "FIELD", target = "Lmezz/jei/library/plugins/vanilla/anvil/AnvilHelper;ANVIL_MENU:Lnet/minecraft/world/inventory/AnvilMenu;", opcode = Opcodes.PUTSTATIC))
    private static void bons$menuCreated(AnvilMenu menu, Operation<Void> original) {
        // The field is written first, so anvilCreated only ever receives a menu that the helper
        // already holds.
        original.call(menu);
        FakeMenuRelease.anvilCreated(menu);
    }

    // the original cost is always computed; only when shadowing is on does FakeMenuRelease get to
    // replace it, otherwise the vanilla value is returned untouched
    @WrapMethod(method = "findLevelsCost")
    private static int bons$shadowCost(ItemStack left, ItemStack right, Operation<Integer> original) {
        int cost = original.call(left, right);
        return FakeMenuRelease.SHADOW ? FakeMenuRelease.shadowCost(left, right, cost) : cost;
    }
}
