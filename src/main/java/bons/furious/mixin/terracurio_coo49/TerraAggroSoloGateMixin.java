/*
 * Inserts a check before the players() call in Terra Curio's target-change event handler. When
 * TerraAggroGate decides so, the handler returns early.
 */
package bons.furious.mixin.terracurio_coo49;

import bons.furious.patch.terracurio_coo49.TerraAggroGate;

import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gate in Terra Curio's {@code GameEvents.livingChangeTarget}: just before it walks
 * {@code Level.players()}, {@link TerraAggroGate} may end the handler early.
 */
@Mixin(targets = "org.confluence.terra_curio.common.event.GameEvents", remap = false)
public abstract class TerraAggroSoloGateMixin {

  /**
   * The point sits just before the players() call, and require and allow of 1 demand exactly one
   * such call. Any other count fails the mixin.
   */
  @Inject(
      method = "livingChangeTarget(Lnet/neoforged/neoforge/event/entity/living/LivingChangeTargetEvent;)V",
      at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;players()Ljava/util/List;"),
      cancellable = true,
      require = 1,
      allow = 1,
      remap = false)
  private static void bons$terracurioCoo49AggroSoloGate(LivingChangeTargetEvent event, CallbackInfo ci) {
    // Cancelling skips players() and everything after it. When skip returns false, the handler
    // carries on unchanged.
    if (TerraAggroGate.skip(event)) ci.cancel();
  }
}
