// Stand-in for the targeted mod's RL: only the members this project calls or its mixins name.
package mob_grinding_utils.util;

import net.minecraft.resources.ResourceLocation;

public class RL {
    public static ResourceLocation mc(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }
}
