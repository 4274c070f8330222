// Stand-in for the targeted mod's Torchmaster: only the members this project calls or its mixins name.
package net.xalcon.torchmaster;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Torchmaster {
    public static final EntityFilterRegistry MegaTorchFilterRegistry = new EntityFilterRegistry();

    public static class EntityFilterRegistry {
        private final Set<ResourceLocation> entities = new HashSet<>();
        public int lookups;

        public boolean containsEntity(ResourceLocation id) {
            lookups++;
            return entities.contains(id);
        }
    }
}
