/*
 * Wraps GeckoLib's BakedGeoModel.getBone. While GeckoBoneMemo is disabled it calls the original
 * lookup directly. Otherwise it makes sure this model holds a memo stamped with the current global
 * version, then lets GeckoBoneMemo.getBone answer from that memo.
 */
package bons.furious.mixin.geckolib_lean;

import bons.furious.patch.geckolib_lean.GeckoBoneMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Optional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Caches {@link BakedGeoModel#getBone} lookups in a per-model memo, rebuilt whenever
 * {@link GeckoBoneMemo#version()} no longer matches the memo's version.
 */
@Mixin(value = BakedGeoModel.class, remap = false)
public abstract class BakedGeoModelBoneMemoMixin {

    @Unique
    private volatile GeckoBoneMemo.Memo bons$boneMemo;

    @WrapMethod(method = "getBone")
    private Optional<GeoBone> bons$memoBone(String name, Operation<Optional<GeoBone>> original) {
        if (!GeckoBoneMemo.enabled) return original.call(name);

        long version = GeckoBoneMemo.version();
        // The field is read once into a local, so the version check and the lookup use the same
        // memo even if another thread replaces it meanwhile.
        GeckoBoneMemo.Memo memo = this.bons$boneMemo;
        if (memo == null || memo.version() != version) {
            memo = GeckoBoneMemo.build((BakedGeoModel) (Object) this, version);
            this.bons$boneMemo = memo;
        }
        return GeckoBoneMemo.getBone((BakedGeoModel) (Object) this, memo, name, original);
    }
}
