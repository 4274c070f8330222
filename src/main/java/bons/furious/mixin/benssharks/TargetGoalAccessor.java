/*
 * Gives read access to TargetGoal's mustSee, mustReach and unseenMemoryTicks fields through
 * generated getters, so the sight, reach and memory settings of any target goal can be read.
 */
package bons.furious.mixin.benssharks;

import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = TargetGoal.class, remap = false)
public interface TargetGoalAccessor {
    @Accessor(value = "mustSee", remap = false)
    boolean bons$sharksMustSee();

    @Accessor(value = "mustReach", remap = false)
    boolean bons$sharksMustReach();

    @Accessor(value = "unseenMemoryTicks", remap = false)
    int bons$sharksUnseenMemory();
}
