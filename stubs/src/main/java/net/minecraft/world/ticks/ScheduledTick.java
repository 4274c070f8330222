// Stand-in for Minecraft's ScheduledTick: only the members this project calls or its mixins name.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

public record ScheduledTick<T>(T type, BlockPos pos, long triggerTick, long subTickOrder) {
}
