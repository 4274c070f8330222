// Stand-in for NeoForge's Tags: only the members this project calls or its mixins name.
package net.neoforged.neoforge.common;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public class Tags {
    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = null;
    }
}
