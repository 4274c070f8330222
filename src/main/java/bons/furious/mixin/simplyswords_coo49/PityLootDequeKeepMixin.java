package bons.furious.mixin.simplyswords_coo49;

import bons.furious.patch.simplyswords_coo49.PityLootDeque;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.sweenus.simplyswords.loot.PityLootContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * When {@link PityLootDeque} is enabled, the thread-local pity deque is not {@code remove()}d
 * in {@code take()}; both {@code ThreadLocal.remove()} call sites there are wrapped.
 *
 * <p>With it disabled the call runs unchanged.
 */
@Mixin(value = PityLootContext.class, remap = false)
public abstract class PityLootDequeKeepMixin {

    /**
     * require and allow of 2 fail startup if take() gains or loses a remove() call, keeping both
     * exits covered.
     */
    @WrapOperation(
            method = "take",
            at = @At(value = "INVOKE", target = "Ljava/lang/ThreadLocal;remove()V"),
            require = 2,
            allow = 2
    )
    private static void bons$keepEmptyPityDeque(ThreadLocal<?> local, Operation<Void> original) {
        // Skipping the call leaves the thread-local's current value bound to the thread.
        if (!PityLootDeque.enabled) {
            original.call(local);
        }
    }
}
