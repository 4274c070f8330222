// Stand-in for the targeted mod's RegistryHelper: only the members this project calls or its mixins name.
package reliquary.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class RegistryHelper {
    public static ResourceLocation getRegistryName(Entity entity) {
        return EntityType.getKey(entity.getType());
    }
}
