// Stand-in for Minecraft's MapItemSavedData: only the members this project calls or its mixins name.
package net.minecraft.world.level.saveddata.maps;

import java.util.HashMap;
import java.util.Map;
import net.mehvahdjukaar.moonlight.api.map.ExpandedMapData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.saveddata.SavedData;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class MapItemSavedData extends SavedData implements ExpandedMapData {
    private final Map<String, Object> customMarkers = new HashMap<>();

    @Override
    public Map<String, Object> ml$getCustomMarkers() { return customMarkers; }

    public void checkBanners(BlockGetter level, int x, int z) {
        handler$zza000$moonlight$checkCustomDeco(level, x, z, new CallbackInfo("checkBanners", false));
    }

    // Moonlight's per-column custom-marker refresh as its MapDataMixin merges it: it reads the updated column.
    private void handler$zza000$moonlight$checkCustomDeco(BlockGetter level, int x, int z, CallbackInfo ci) {
        level.getBlockState(new BlockPos(x, 0, z));
    }
}
