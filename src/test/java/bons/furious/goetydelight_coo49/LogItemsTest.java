/*
 * Two checks on how the Goety Delight code gathers log items. The first shows
 * RecraftBoatPlate.getLogItems returning the same list object on repeated calls while GdLogs.memo
 * is on, and a new one when it is off. The second registers a test item and tags its registry
 * holder as a log by reflection. With memo off, it checks that CraftingDisplayHandler.getLogItems
 * finds the item through holder tests, which GdLogs.leanTests counts, and that with lean off the
 * same list comes back without counting.
 */
package bons.furious.goetydelight_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.goetydelight_coo49.GdLogs;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.v_black_cat.goetydelight.events.recipe.RecraftBoatPlate;
import net.v_black_cat.goetydelight.render.item.CraftingDisplayHandler;
import org.junit.jupiter.api.Test;

class LogItemsTest {
    @Test
    void theLogListIsKeptPerSite() {
        List<Item> kept = RecraftBoatPlate.getLogItems();
        // The same object, so the list is kept rather than rebuilt on each call.
        assertSame(kept, RecraftBoatPlate.getLogItems());
        GdLogs.memo = false;
        try {
            assertNotSame(kept, RecraftBoatPlate.getLogItems());
        } finally {
            GdLogs.memo = true;
        }
    }

    @Test
    void logsAreAskedThroughTheirHolder() throws Exception {
        // Registered under test:log in the built-in item registry, so a scan of that registry
        // meets it.
        Item log = Registry.register(BuiltInRegistries.ITEM,
                ResourceKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("test", "log")), new Item());
        Field tags = Holder.Reference.class.getDeclaredField("tags");
        tags.setAccessible(true);
        // Writes ItemTags.LOGS into the holder's tags field, so a tag query on the holder reports
        // the item as a log.
        tags.set(log.builtInRegistryHolder(), Set.of(ItemTags.LOGS));
        long lean = GdLogs.leanTests;
        // Memo is off so that each call builds its list afresh instead of returning a kept one.
        GdLogs.memo = false;
        try {
            List<Item> logs = CraftingDisplayHandler.getLogItems();
            assertTrue(logs.contains(log));
            // The rising counter shows the tag was read through the holder.
            assertTrue(GdLogs.leanTests > lean);
            GdLogs.lean = false;
            lean = GdLogs.leanTests;
            // With lean off, the list must match element for element while the counter stays where
            // it was.
            assertEquals(logs, CraftingDisplayHandler.getLogItems());
            assertEquals(lean, GdLogs.leanTests);
        } finally {
            GdLogs.memo = true;
            GdLogs.lean = true;
        }
    }
}
