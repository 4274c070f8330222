// Stand-in for Minecraft's TargetingConditions: only the members this project calls or its mixins name.
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
}
