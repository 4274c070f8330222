// Stand-in for the targeted mod's RegistryUtil: only the members this project calls or its mixins name.
package mezz.jei.common.util;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public class RegistryUtil {
    public static <T> Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return new MappedRegistry<>(key);
    }
}
