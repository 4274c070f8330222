/*
 * Lets FakeMenuRelease see each fake grindstone menu that the target class builds in
 * getFakeGrindstoneMenu. The store into the static GRINDSTONE_MENU field is wrapped, so the new
 * menu is reported at the moment it is cached.
 */
package bons.furious.mixin.jei_fake_menus;

import bons.furious.patch.jei_fake_menus.FakeMenuRelease;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.inventory.GrindstoneMenu;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@SuppressWarnings("MissingUnique")
@Mixin(targets = "mezz.jei.library.plugins.vanilla.grindstone.GrindstoneHelper", remap = false)
public abstract class GrindstoneMenuReleaseMixin {

    @WrapOperation(
            method = "getFakeGrindstoneMenu",
            at = @At(value = "FIELD", target = "Lmezz/jei/library/plugins/vanilla/grindstone/GrindstoneHelper;GRINDSTONE_MENU:Lnet/minecraft/world/inventory/GrindstoneMenu;", opcode = Opcodes.PUTSTATIC))
    private static void bons$menuCreated(GrindstoneMenu menu, Operation<Void> original) {
        // The store runs first, so GRINDSTONE_MENU already holds this menu when grindstoneCreated
        // is called.
        original.call(menu);
        FakeMenuRelease.grindstoneCreated(menu);
    }
}
