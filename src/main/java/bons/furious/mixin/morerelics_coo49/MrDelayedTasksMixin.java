/*
 * Routes the delayed-task manager's per-tick pass through MrTasks. The first List.iterator() call
 * in its server tick handler is replaced by the iterator MrTasks.passIterator returns.
 * MrTasks.install runs once the manager class has finished static initialisation.
 */
package bons.furious.mixin.morerelics_coo49;

import bons.furious.patch.morerelics_coo49.MrTasks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Iterator;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.blorb.morerelics.helper.DelayedTaskManager", remap = false)
public abstract class MrDelayedTasksMixin {

    @WrapOperation(
            method = "onServerEvent(Lnet/neoforged/neoforge/event/tick/ServerTickEvent$Pre;)V",
            at = @At(value = "INVOKE", target = "Ljava/util/List;iterator()Ljava/util/Iterator;",
                    ordinal = 0, remap = false),
            require = 1, allow = 1, remap = false
    )
    private static Iterator bons$morerelicsCoo49TaskPass(
            List tasks, Operation<Iterator> original
    ) {
        // original is passed along unchanged, so MrTasks decides whether the list's real iterator
        // is ever used.
        return MrTasks.passIterator(tasks, original);
    }

    /**
     * Injecting at RETURN of the static initialiser means the manager's static fields are already
     * assigned when install runs.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"), remap = false, require = 1, allow = 1)
    private static void bons$morerelicsCoo49InstallStop(CallbackInfo ci) {
        MrTasks.install();
    }
}
