/*
 * Generates an invoker on the reentrant event loop, so code holding any such loop as a
 * FrameBudget.RunningTaskProbe can ask whether it is running a task right now.
 */
package bons.furious.mixin.vanilla_frame_budget;

import bons.furious.patch.vanilla_frame_budget.FrameBudget;

import net.minecraft.util.thread.ReentrantBlockableEventLoop;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for {@link net.minecraft.util.thread.ReentrantBlockableEventLoop}'s {@code runningTask()},
 * exposed through {@link FrameBudget.RunningTaskProbe}.
 */
@SuppressWarnings({"MixinAnnotationTarget", "MixinAnnotationInvalidTarget"})
@Mixin(value = ReentrantBlockableEventLoop.class, remap = false)
public interface ReentrantLoopRunningTaskInvoker extends FrameBudget.RunningTaskProbe {

    // Mixin supplies this body when it loads, forwarding straight to the loop's own runningTask().
    @Override
    @Invoker("runningTask")
    boolean bons$runningTask();
}
