/*
 * Keeps HexLights told how many dynamic light sources LightManager holds by reporting the set's
 * size after each add, remove and clear. The set is read through a shadow of LightManager's static
 * dynamicLightSources field. Each hook must match exactly one write-lock unlock call in its
 * method, or Mixin rejects the patch.
 */
package bons.furious.mixin.hexerei_coo49;

import bons.furious.patch.hexerei_coo49.HexLights;

import java.util.Set;

import net.joefoxe.hexerei.light.LambHexereiDynamicLight;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.joefoxe.hexerei.light.LightManager", remap = false)
public abstract class HexLightSourceCountMixin {
    @Shadow
    @Final
    private static Set<LambHexereiDynamicLight> dynamicLightSources;

    /**
     * Runs just before the write lock is released, so the size is read while the lock that guarded
     * the change is still held and no other writer can alter the set in between.
     */
    @Inject(method = "addLightSource(Lnet/joefoxe/hexerei/light/LambHexereiDynamicLight;)V", at = @At(value = "INVOKE", target = "Ljava/util/concurrent/locks/ReentrantReadWriteLock$WriteLock;unlock()V"), require = 1, allow = 1)
    private static void bons$hexereiCountAfterAdd(LambHexereiDynamicLight source, CallbackInfo ci) {
        // The full size is sent, not a change, so an add or remove that leaves the set as it was
        // reports the same count again.
        HexLights.mirror(dynamicLightSources.size());
    }

    @Inject(method = "removeLightSource(Lnet/joefoxe/hexerei/light/LambHexereiDynamicLight;)V", at = @At(value = "INVOKE", target = "Ljava/util/concurrent/locks/ReentrantReadWriteLock$WriteLock;unlock()V"), require = 1, allow = 1)
    private static void bons$hexereiCountAfterRemove(LambHexereiDynamicLight source, CallbackInfo ci) {
        HexLights.mirror(dynamicLightSources.size());
    }

    @Inject(method = "clearLightSources()V", at = @At(value = "INVOKE", target = "Ljava/util/concurrent/locks/ReentrantReadWriteLock$WriteLock;unlock()V"), require = 1, allow = 1)
    private static void bons$hexereiCountAfterClear(CallbackInfo ci) {
        // Reads the size after the clear but before unlock, so the reported count matches the set
        // the clear left.
        HexLights.mirror(dynamicLightSources.size());
    }
}
