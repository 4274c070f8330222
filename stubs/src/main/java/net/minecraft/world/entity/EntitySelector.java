// Stand-in for Minecraft's EntitySelector: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    public static final Predicate<Entity> ENTITY_STILL_ALIVE = e -> !e.isRemoved();

    private EntitySelector() {}
}
