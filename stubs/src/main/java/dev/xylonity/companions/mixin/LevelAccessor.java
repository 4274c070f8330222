// Stand-in for the targeted mod's LevelAccessor: only the members this project calls or its mixins name.
package dev.xylonity.companions.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

public interface LevelAccessor {
    LevelEntityGetter<Entity> companions$getEntities();
}
