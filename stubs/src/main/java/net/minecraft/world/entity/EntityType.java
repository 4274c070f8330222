// Stand-in for Minecraft's EntityType: only the members this project calls or its mixins name.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class EntityType<T extends Entity> {
    public static ResourceLocation getKey(EntityType<?> type) { return BuiltInRegistries.ENTITY_TYPE.getKey(type); }

    public boolean is(TagKey<EntityType<?>> tag) { return false; }
}
