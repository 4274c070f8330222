/*
 * Wraps CraftingDisplayHandler.getLogItems so its list comes from GdLogs.logs with key 1, while
 * the recraft handler passes 0; the original body runs only if GdLogs.logs calls the operation.
 */
package bons.furious.mixin.goetydelight_coo49;

import bons.furious.patch.goetydelight_coo49.GdLogs;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "net.v_black_cat.goetydelight.render.item.CraftingDisplayHandler", remap = false)
public abstract class GdDisplayLogsMemoMixin {
    @WrapMethod(method = "getLogItems()Ljava/util/List;")
    private static List bons$goetydelightDisplayLogs(Operation<List> original) {
        return GdLogs.logs(1, original);
    }
}
