// Stand-in for Minecraft's EntitySection: only the members this project calls or its mixins name.
package net.minecraft.world.level.entity;

import java.util.stream.Stream;

public class EntitySection<T> {
    public Stream<T> getEntities() { return Stream.empty(); }
}
