// Stand-in for Minecraft's EntityTypeTest: only the members this project calls or its mixins name.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    Class<? extends B> getBaseClass();

    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
        return () -> type;
    }
}
