package bons.furious.mixin.punchy;

import bons.furious.patch.punchy.LazyGeoScans;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import punchy.client.model.ResourcePackGeoRegistry;

/**
 * Gates Punchy's model-registration scans: the scans in
 * `ResourcePackGeoRegistry` are deferred through `LazyGeoScans`, and the
 * read entry points give it the chance to run them before a lookup.
 */
@Mixin(value = ResourcePackGeoRegistry.class, remap = false)
public abstract class GeoRegistryLazyScanMixin {

    /** Notifies `LazyGeoScans` that a load has started. */
    @Inject(method = "load(Lnet/minecraft/server/packs/resources/ResourceManager;)V",
        at = @At("HEAD"))
    private static void bons$punchyLoad(
        ResourceManager manager, CallbackInfo ci) {
        // Injected at HEAD, so LazyGeoScans learns of the load before any of load's own body runs.
        LazyGeoScans.onLoad();
    }

    /** Skips `loadGeoModels` when `LazyGeoScans` defers the scan. */
    @Inject(method = "loadGeoModels(Lnet/minecraft/server/packs/resources/ResourceManager;)V",
        at = @At("HEAD"), cancellable = true)
    private static void bons$punchyGeoScan(
        ResourceManager manager, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole original scan; when defer returns false, the scan
        // runs unchanged.
        if (LazyGeoScans.defer(manager)) {
            ci.cancel();
        }
    }

    /** Same deferral for the `loadModelBones` scan. */
    @Inject(method = "loadModelBones(Lnet/minecraft/server/packs/resources/ResourceManager;)V",
        at = @At("HEAD"), cancellable = true)
    private static void bons$punchyModelScan(
        ResourceManager manager, CallbackInfo ci) {
        // Uses the same defer call as loadGeoModels, so both scans are deferred or run under one
        // rule.
        if (LazyGeoScans.defer(manager)) {
            ci.cancel();
        }
    }

    /** Companion to the scans above: lets deferred scans run before a read. */
    @Inject(method = "getGeoModel(Lnet/minecraft/resources/ResourceLocation;)Lpunchy/client/model/BedrockGeoModel;",
        at = @At("HEAD"))
    private static void bons$punchyReadGeo(
        ResourceLocation id, CallbackInfoReturnable<?> cir) {
        // Runs before the lookup body and leaves its return value untouched, so deferred scans can
        // finish before the registry is read.
        LazyGeoScans.beforeRead();
    }

    /**
     * The bones lookup gets the same read hook, so a read through either entry point can trigger
     * the deferred scans first.
     */
    @Inject(method = "getBonesForTarget(Lnet/minecraft/resources/ResourceLocation;)Lpunchy/client/model/BedrockGeoModel;",
        at = @At("HEAD"))
    private static void bons$punchyReadBones(
        ResourceLocation id, CallbackInfoReturnable<?> cir) {
        LazyGeoScans.beforeRead();
    }
}
