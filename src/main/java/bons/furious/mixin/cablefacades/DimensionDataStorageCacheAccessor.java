/*
 * Exposes DimensionDataStorage's cache map of SavedData keyed by name through a generated getter.
 * The accessor returns the field's own map, so changes to it affect the storage.
 */
package bons.furious.mixin.cablefacades;

import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = DimensionDataStorage.class, remap = false)
public interface DimensionDataStorageCacheAccessor {

    @Accessor("cache")
    Map<String, SavedData> bons$cfCache();
}
