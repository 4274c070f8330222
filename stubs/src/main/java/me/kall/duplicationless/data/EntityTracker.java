// Stand-in for the targeted mod's EntityTracker: only the members this project calls or its mixins name.
package me.kall.duplicationless.data;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class EntityTracker {
    public interface Filterable {
        static ObjectList<ResourceLocation> getMatched(Entity entity) {
            return new ObjectArrayList<>();
        }
    }
}
