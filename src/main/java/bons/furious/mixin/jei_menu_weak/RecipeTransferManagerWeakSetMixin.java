/*
 * Routes the Set.contains and Set.add calls in getMenuType to a per-instance WeakMenuSet while
 * WeakMenuSet.enabled is set, and leaves them on the original set otherwise. Lookups check both
 * sets, while additions made while enabled go only to the weak set.
 */
package bons.furious.mixin.jei_menu_weak;

import bons.furious.patch.jei_menu_weak.WeakMenuSet;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Set;

import mezz.jei.library.recipes.RecipeTransferManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = RecipeTransferManager.class, remap = false)
public abstract class RecipeTransferManagerWeakSetMixin {

    // weak set of unsupported menus, created lazily on first use
    @Unique
    private WeakMenuSet bons$unsupported;

    @Unique
    private WeakMenuSet bons$unsupported() {
        WeakMenuSet s = bons$unsupported;

        // The field stays null until the first wrapped call with the flag on, so an instance that
        // never sees that case never allocates a set.
        if (s == null) {
            bons$unsupported = s = new WeakMenuSet();
        }

        return s;
    }

    @WrapOperation(method = "getMenuType", at = @At(value = "INVOKE", target = "Ljava/util/Set;contains(Ljava/lang/Object;)Z"))
    private boolean bons$weakContains(Set<?> set, Object menu, Operation<Boolean> original) {
        if (!WeakMenuSet.enabled) {
            return original.call(set, menu);
        }

        // weak set first, then the original set
        return bons$unsupported().contains(menu) || original.call(set, menu);
    }

    @WrapOperation(method = "getMenuType", at = @At(value = "INVOKE", target = "Ljava/util/Set;add(Ljava/lang/Object;)Z"))
    private boolean bons$weakAdd(Set<?> set, Object menu, Operation<Boolean> original) {
        if (!WeakMenuSet.enabled) {
            return original.call(set, menu);
        }

        // the menu goes into the weak set instead of the original set
        return bons$unsupported().add(menu);
    }
}
