// Stand-in for the targeted mod's BlockEntityBehaviour: only the members this project calls or its mixins name.
package com.simibubi.create.foundation.blockEntity.behaviour;

public abstract class BlockEntityBehaviour {
    public void tick() {
    }
}
