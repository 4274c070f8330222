// Stand-in for Minecraft's LevelEntityGetterAdapter: only the members this project calls or its mixins name.
package net.minecraft.world.level.entity;

import java.util.UUID;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.phys.AABB;

public class LevelEntityGetterAdapter<T extends EntityAccess> implements LevelEntityGetter<T> {
    private final EntityLookup<T> visibleEntities;

    public LevelEntityGetterAdapter(EntityLookup<T> visibleEntities) {
        this.visibleEntities = visibleEntities;
    }

    @Override
    public T get(UUID id) { return null; }

    @Override
    public Iterable<T> getAll() { return visibleEntities.getAllEntities(); }

    /**
     * Does nothing here, so no entity is ever found; Minecraft walks the entity sections inside
     * the box.
     */
    @Override
    public <U extends T> void get(EntityTypeTest<T, U> test, AABB box, AbortableIterationConsumer<U> consumer) {}
}
