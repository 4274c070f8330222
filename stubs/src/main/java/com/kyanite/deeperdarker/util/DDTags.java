// Stand-in for the targeted mod's DDTags: only the members this project calls or its mixins name.
package com.kyanite.deeperdarker.util;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public class DDTags {
    public static class Misc {
        public static TagKey<EntityType<?>> SCULK;
    }
}
