package bons.furious.mixin.geckolib_lean;

import bons.furious.patch.geckolib_lean.GeckoBoneMemo;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.loading.object.BakedModelFactory;

/**
 * Replaces the first list built in {@code constructGeoModel} (the top-level bone list) with
 * the counted list from {@link GeckoBoneMemo#newList()}.
 */
@Mixin(value = BakedModelFactory.Builtin.class, remap = false)
public abstract class BuiltinTopLevelListMixin {

    /**
     * Ordinal 0 pins the first ObjectArrayList constructed in the method. If the construction
     * order there changes, a different list gets the counted type.
     */
    @Redirect(method = "constructGeoModel",
              at = @At(value = "NEW",
                       target = "it/unimi/dsi/fastutil/objects/ObjectArrayList",
                       ordinal = 0))
    private static ObjectArrayList<GeoBone> bons$countedTopLevel() {
        return GeckoBoneMemo.newList();
    }
}
