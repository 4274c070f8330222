// Stand-in for Minecraft's LevelEntityGetter: only the members this project calls or its mixins name.
package net.minecraft.world.level.entity;

import java.util.UUID;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.phys.AABB;

public interface LevelEntityGetter<T> {
    T get(UUID id);

    <U extends T> void get(EntityTypeTest<T, U> test, AABB box, AbortableIterationConsumer<U> consumer);

    default Iterable<T> getAll() { return java.util.List.of(); }
}
