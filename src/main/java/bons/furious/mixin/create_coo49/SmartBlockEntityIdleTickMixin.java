/*
 * Wraps the behaviour loop in SmartBlockEntity.tick. For block-entity classes that
 * IdleBehaviours.classifyEntity marks with 1, each behaviour goes to IdleBehaviours.GATED_TICK
 * instead of the original per-behaviour action. The class code is cached per block entity. Other
 * classes, and every tick while the feature is off, run the original forEachBehaviour call.
 */
package bons.furious.mixin.create_coo49;

import bons.furious.patch.create_coo49.IdleBehaviours;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = SmartBlockEntity.class, remap = false)
public abstract class SmartBlockEntityIdleTickMixin {

    /**
     * Zero means unclassified. The first tick with the feature on fills it in, and later ticks
     * reuse it.
     */
    @Unique private byte bons$walkClass;

    @WrapOperation(method = "tick()V",
            at = @At(value = "INVOKE", target = "Lcom/simibubi/create/foundation/blockEntity/SmartBlockEntity;forEachBehaviour(Ljava/util/function/Consumer;)V"), require = 1, allow = 1)
    private void bons$skipIdleBehaviourTicks(SmartBlockEntity self, Consumer<BlockEntityBehaviour> action, Operation<Void> original) {
        if (IdleBehaviours.enabled) {
            byte c = bons$walkClass;
            if (c == 0) bons$walkClass = c = IdleBehaviours.classifyEntity(self.getClass());
            if (c == 1) {
                // On this path the original action is never used; GATED_TICK alone decides what
                // each behaviour does this tick.
                self.getAllBehaviours().forEach(IdleBehaviours.GATED_TICK);
                return;
            }
        }
        original.call(self, action);
    }
}
