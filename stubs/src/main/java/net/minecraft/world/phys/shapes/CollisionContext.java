// Stand-in for Minecraft's CollisionContext: only the members this project calls or its mixins name.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return null; }

    static CollisionContext of(Entity entity) { return null; }
}
