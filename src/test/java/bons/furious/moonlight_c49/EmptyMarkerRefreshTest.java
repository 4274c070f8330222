/*
 * Checks that checkBanners on a MapItemSavedData with no custom markers reads no block, and that
 * adding one marker makes it read exactly one. The BlockGetter counts getBlockState calls and
 * returns null, so only the count matters.
 */
package bons.furious.moonlight_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import org.junit.jupiter.api.Test;

class EmptyMarkerRefreshTest {
    int reads;
    final BlockGetter level = new BlockGetter() {
        @Override
        public BlockState getBlockState(BlockPos pos) { reads++; return null; }
    };

    @Test
    void aMapWithoutCustomMarkersSkipsMoonlightsRefresh() {
        MapItemSavedData map = new MapItemSavedData();
        map.checkBanners(level, 3, 4);
        assertEquals(0, reads);

        // A single entry of any value in ml$getCustomMarkers is enough for the refresh to run and
        // read the level once.
        map.ml$getCustomMarkers().put("marker", new Object());
        map.checkBanners(level, 3, 4);
        assertEquals(1, reads);
    }
}
