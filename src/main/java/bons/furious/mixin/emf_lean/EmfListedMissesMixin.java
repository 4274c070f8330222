/*
 * Redirects two ResourceManager calls inside EMFResourceCaching to the EmfListedMisses helper, and
 * tells that helper when the caching class clears its cache. The prefix listing in scanPrefix and
 * the single lookup in resourceExists each pass the original call as an Operation. The helper
 * therefore decides whether, and when, the real ResourceManager is queried. The clearCache hook
 * runs at the head of that method, so the helper is notified before the class's own clearing code
 * runs.
 */
package bons.furious.mixin.emf_lean;

import bons.furious.patch.emf_lean.EmfListedMisses;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import traben.entity_model_features.utils.EMFResourceCaching;

@Mixin(value = EMFResourceCaching.class, remap = false)
public abstract class EmfListedMissesMixin {

    /**
     * With require and expect at zero, the game still starts if scanPrefix has no such
     * listResources call; the wrap is then simply not applied, and the same holds for the two
     * hooks below.
     */
    @WrapOperation(
            method = "scanPrefix", require = 0, expect = 0, remap = false,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/packs/resources/ResourceManager;listResources(Ljava/lang/String;Ljava/util/function/Predicate;)Ljava/util/Map;", remap = false)
    )
    private static Map<ResourceLocation, Resource> bons$listedPrefix(
            ResourceManager resources, String directory, Predicate<ResourceLocation> allow,
            Operation<Map<ResourceLocation, Resource>> original
    ) {
        return EmfListedMisses.listed(resources, directory, allow, original);
    }

    @WrapOperation(
            method = "resourceExists", require = 0, expect = 0, remap = false,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/packs/resources/ResourceManager;getResource(Lnet/minecraft/resources/ResourceLocation;)Ljava/util/Optional;", remap = false)
    )
    private static Optional<Resource> bons$listedMiss(
            ResourceManager resources, ResourceLocation id,
            Operation<Optional<Resource>> original
    ) {
        return EmfListedMisses.lookup(resources, id, original);
    }

    @Inject(method = "clearCache", at = @At("HEAD"), require = 0, expect = 0, remap = false)
    private static void bons$listingCleared(CallbackInfo cb) {
        EmfListedMisses.cleared();
    }
}
