package bons.furious.mixin.vanilla_frame_budget;

import bons.furious.patch.vanilla_frame_budget.FrameBudget;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Deque;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the {@code Deque.size()} and {@code Deque.poll()} calls inside
 * {@code ClientLevel.pollLightUpdates()} through {@link FrameBudget}, so the drain of pending
 * client light updates can be limited by the per-frame budget.
 *
 * <p>Both targets are {@code require = 0}, so a missing call site is skipped instead of failing
 * the mixin.
 */
@SuppressWarnings({"MixinAnnotationTarget", "MixinAnnotationInvalidTarget"})
@Mixin(value = ClientLevel.class, remap = false)
public abstract class ClientLevelLightPollBudgetMixin {

    // FrameBudget.lightQueueSize gets the original size call along with the queue, and whatever
    // count it returns is the one the vanilla drain loop works from.
    @WrapOperation(method = "pollLightUpdates()V",
                   at = @At(value = "INVOKE", target = "Ljava/util/Deque;size()I"),
                   require = 0)
    private int bons$lightBudgetStart(Deque<Runnable> queue, Operation<Integer> original) {
        return FrameBudget.lightQueueSize(queue, original);
    }

    // Every entry the vanilla loop takes off the queue goes through FrameBudget.lightPoll, so the
    // loop receives whatever that method hands back.
    @WrapOperation(method = "pollLightUpdates()V",
                   at = @At(value = "INVOKE", target = "Ljava/util/Deque;poll()Ljava/lang/Object;"),
                   require = 0)
    private Object bons$lightBudgetPoll(Deque<Runnable> queue, Operation<Object> original) {
        return FrameBudget.lightPoll(queue, original);
    }
}
