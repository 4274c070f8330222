// Stand-in for Minecraft's Goal: only the members this project calls or its mixins name.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public enum Flag { MOVE, LOOK, JUMP, TARGET }

    public abstract boolean canUse();

    public boolean canContinueToUse() { return canUse(); }

    public void start() {}

    public void stop() {}

    public void tick() {}

    public void setFlags(EnumSet<Flag> flags) { this.flags = flags; }

    public EnumSet<Flag> getFlags() { return flags; }
}
