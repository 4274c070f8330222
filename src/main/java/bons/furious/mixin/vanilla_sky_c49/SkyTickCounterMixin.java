package bons.furious.mixin.vanilla_sky_c49;

import bons.furious.patch.vanilla_sky_c49.SkySample;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * <b>tier</b> world/render - {@link SkySample} observation facade.
 *
 * <p>Observe-only: reports every client tick to {@link SkySample#skyTick()}.
 */
@Mixin(value = Minecraft.class, remap = false)
public abstract class SkyTickCounterMixin {

  /**
   * Runs at the head of every client tick, before the tick's own work; the tick itself is neither
   * cancelled nor changed.
   */
  @Inject(method = "tick()V", at = @At("HEAD"))
  private void bons$countSkyTick(CallbackInfo ci) {
    SkySample.skyTick();
  }
}
