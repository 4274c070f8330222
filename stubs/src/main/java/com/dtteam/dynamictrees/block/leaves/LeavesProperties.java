// Stand-in for the targeted mod's LeavesProperties: only the members this project calls or its mixins name.
package com.dtteam.dynamictrees.block.leaves;

public class LeavesProperties {
    protected boolean waterResistant;

    public boolean canGrowOnGround() {
        return false;
    }

    public int getSmotherLeavesMax() {
        return 0;
    }

    public int getLightRequirement() {
        return 0;
    }
}
