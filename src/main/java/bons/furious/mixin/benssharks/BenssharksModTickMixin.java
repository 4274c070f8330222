/*
 * Short-circuits BenssharksMod.tick on ServerTickEvent.Post while its shadowed static workQueue is
 * empty. It cancels at the head, so the method body runs only on ticks with queued work.
 */
package bons.furious.mixin.benssharks;

import java.util.Collection;

import net.minecraft.util.Tuple;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.sharks.BenssharksMod", remap = false)
public abstract class BenssharksModTickMixin {
    @Shadow(remap = false) @Final
    private static Collection<Tuple<Runnable, Integer>> workQueue;

    @Inject(method = "tick(Lnet/neoforged/neoforge/event/tick/ServerTickEvent$Post;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void bons$sharksIdleQueue(ServerTickEvent.Post event, CallbackInfo ci) {
        // Only an empty queue cancels; with any entry present, the original tick runs unchanged.
        if (workQueue.isEmpty()) {
            ci.cancel();
        }
    }
}
