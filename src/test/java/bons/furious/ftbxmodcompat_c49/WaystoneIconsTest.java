/*
 * Checks that WaystonesCommon.mapWidgets adds no icon to a MapIconEvent while WaystoneMapIconsOff
 * is enabled, and adds one when the flag is off.
 */
package bons.furious.ftbxmodcompat_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.ftbxmodcompat_c49.WaystoneMapIconsOff;
import dev.ftb.mods.ftbchunks.api.client.event.MapIconEvent;
import dev.ftb.mods.ftbxmodcompat.ftbchunks.waystones.WaystonesCommon;
import org.junit.jupiter.api.Test;

class WaystoneIconsTest {
    @Test
    void waystoneIconsAreLeftOffTheMap() {
        MapIconEvent event = new MapIconEvent();
        WaystonesCommon.mapWidgets(event);
        assertEquals(0, event.getIcons().size());
        WaystoneMapIconsOff.enabled = false;
        try {
            // The same event is reused, so a size of 1 means this second call alone added the
            // icon.
            WaystonesCommon.mapWidgets(event);
            assertEquals(1, event.getIcons().size());
        } finally {
            WaystoneMapIconsOff.enabled = true;
        }
    }
}
