package bons.furious.mixin.vanilla_frame_budget;

import bons.furious.patch.vanilla_frame_budget.FrameBudget;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link FrameBudget} decide whether {@code Minecraft.tick}'s
 * {@code ClientLevel.animateTick(x, y, z)} call runs right away, and gives it a chance to run
 * deferred ambient particle work at the head of every {@code runTick}.
 *
 * <p>Both targets are {@code require = 0}.
 */
@SuppressWarnings({"MixinAnnotationTarget", "MixinAnnotationInvalidTarget"})
@Mixin(value = Minecraft.class, remap = false)
public abstract class MinecraftAmbientParticleDeferMixin {

    // Returning false skips this animateTick call; FrameBudget gets the level and coordinates,
    // which is all the call needs to be run later.
    @WrapWithCondition(
            method = "tick()V",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/client/multiplayer/ClientLevel;" +
                              "animateTick(III)V"),
            require = 0)
    private boolean bons$deferAmbientParticles(
            ClientLevel level, int cx, int cy, int cz) {
        return FrameBudget.animateTickNow(level, cx, cy, cz);
    }

    // Runs at the head of each runTick, before that frame's tick work, so ambient work deferred by
    // the wrap above gets a chance once per frame.
    @Inject(method = "runTick(Z)V", at = @At("HEAD"), require = 0)
    private void bons$runDeferredAmbientParticles(boolean advanceTime, CallbackInfo ci) {
        FrameBudget.runDeferredAnimateTick((Minecraft)(Object)this);
    }
}
