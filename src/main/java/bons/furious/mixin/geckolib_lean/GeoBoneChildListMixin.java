package bons.furious.mixin.geckolib_lean;

import bons.furious.patch.geckolib_lean.GeckoBoneMemo;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Gives each bone its child list from {@link GeckoBoneMemo#newList()}, as the top level gets
 * one, so the memo can index the whole tree.
 */
@Mixin(value = GeoBone.class, remap = false)
public abstract class GeoBoneChildListMixin {

    // Ordinal 0 is the first list GeoBone builds, its children field.
    @Redirect(method = "<init>",
              at = @At(value = "NEW",
                       target = "it/unimi/dsi/fastutil/objects/ObjectArrayList",
                       ordinal = 0))
    private static ObjectArrayList<GeoBone> bons$countedChildren() {
        return GeckoBoneMemo.newList();
    }
}
