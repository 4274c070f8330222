/*
 * Gives each Create block-entity behaviour a lazily computed answer to whether
 * IdleBehaviours.classify puts its runtime class in the idle group.
 */
package bons.furious.mixin.create_coo49;

import bons.furious.patch.create_coo49.IdleBehaviourState;
import bons.furious.patch.create_coo49.IdleBehaviours;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = BlockEntityBehaviour.class, remap = false)
public abstract class BehaviourIdleStateMixin implements IdleBehaviourState {

    /**
     * The cache is per behaviour instance. Zero means not yet classified, and 1 means idle. If
     * classify itself returns 0, it is asked again on the next call.
     */
    @Unique private byte bons$idleClass;

    @Override
    public boolean bons$idleBehaviour() {
        byte c = bons$idleClass;
        if (c == 0) bons$idleClass = c = IdleBehaviours.classify(this.getClass());
        return c == 1;
    }
}
