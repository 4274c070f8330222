/*
 * Lets MapWritingOff switch off two kinds of FTBChunksClient map work: queuing or running map
 * tasks, and re-rendering at a block position. Each hook runs before the target's body. When its
 * flag method returns true it cancels the call, so the original body never runs; otherwise the
 * call goes ahead untouched.
 */
package bons.furious.mixin.ftbchunks_c49;

import bons.furious.patch.ftbchunks_c49.MapWritingOff;

import dev.ftb.mods.ftbchunks.client.FTBChunksClient;
import dev.ftb.mods.ftbchunks.client.map.MapTask;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FTBChunksClient.class, remap = false)
public abstract class MapWritingOffMixin {
    @Inject(method = "queueOrExecute(Ldev/ftb/mods/ftbchunks/client/map/MapTask;)V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$ftbchunksC49NoMapTask(MapTask task, CallbackInfo ci) {
        // dropTask takes no arguments, so the decision cannot depend on the task, and a cancelled
        // task is not kept anywhere by this hook.
        if (MapWritingOff.dropTask()) {
            ci.cancel();
        }
    }

    @Inject(method = "rerender(Lnet/minecraft/core/BlockPos;)V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$ftbchunksC49NoRerender(BlockPos pos, CallbackInfo ci) {
        if (MapWritingOff.dropRerender()) {
            ci.cancel();
        }
    }
}
