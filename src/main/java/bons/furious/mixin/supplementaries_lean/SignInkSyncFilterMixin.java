/*
 * Injects at the head of a handler that another mixin adds to the block entity info class, reached
 * through MixinSquared. Priority 1500 makes it apply after default-priority mixins, so that
 * handler is already merged when this one looks for it.
 */
package bons.furious.mixin.supplementaries_lean;

import bons.furious.patch.supplementaries_lean.SignInkSync;

import com.bawnorton.mixinsquared.TargetHandler;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancels Supplementaries' {@code sendBlockEntityCaps} handler for block entities that
 * {@link SignInkSync} says to skip. {@code require = 0, expect = 0} make a missing handler a no-op.
 */
@Mixin(targets = "net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData$BlockEntityInfo", priority = 1500, remap = false)
public abstract class SignInkSyncFilterMixin {

  /**
   * The parameters mirror the handler's own: its BlockEntity and callback, then this injector's
   * CallbackInfo.
   */
  @TargetHandler(mixin = "net.mehvahdjukaar.supplementaries.mixins.neoforge.ChunkHolderMixin", name = "sendBlockEntityCaps")
  @Inject(method = "@MixinSquared:Handler", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
  private static void bons$skipNoInkTask(BlockEntity te, CallbackInfoReturnable<?> theirCir, CallbackInfo ci) {
    // Cancelling returns from the other handler before any of its body runs, leaving theirCir
    // untouched, so nothing is sent for that block entity.
    if (SignInkSync.skip(te)) ci.cancel();
  }
}
