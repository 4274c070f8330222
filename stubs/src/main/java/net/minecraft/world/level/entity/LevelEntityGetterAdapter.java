// Stand-in for Minecraft's LevelEntityGetterAdapter: only the members this project calls or its mixins name.
package net.minecraft.world.level.entity;

import java.util.UUID;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.phys.AABB;

public class LevelEntityGetterAdapter<T> implements LevelEntityGetter<T> {
    @Override
    public T get(UUID id) { return null; }

    @Override
    public <U extends T> void get(EntityTypeTest<T, U> test, AABB box, AbortableIterationConsumer<U> consumer) {}
}
