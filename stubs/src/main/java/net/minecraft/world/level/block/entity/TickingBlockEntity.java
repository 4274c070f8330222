// Stand-in for Minecraft's TickingBlockEntity: only the members this project calls or its mixins name.
package net.minecraft.world.level.block.entity;

public interface TickingBlockEntity {
    void tick();

    boolean isRemoved();
}
