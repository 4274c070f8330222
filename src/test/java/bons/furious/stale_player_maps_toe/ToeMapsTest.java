package bons.furious.stale_player_maps_toe;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.stale_player_maps_toe.ToeMaps;
import java.lang.reflect.Field;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import org.junit.jupiter.api.Test;

class ToeMapsTest {
    @SuppressWarnings("unchecked")
    static Map<Player, Boolean> map(String name) throws Exception {
        Field field = Class.forName("com.deltajay.tonsofenchants.util.PU").getDeclaredField(name);
        field.setAccessible(true);
        return (Map<Player, Boolean>) field.get(null);
    }

    /** Puts a player in both maps, lets it leave the server and counts the maps that still hold it. */
    static int keptAfterLeaving() throws Exception {
        Player player = new Player() {};
        map("excavatorMap").put(player, true);
        map("orechainMap").put(player, true);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(player, new Level() {}));
        return (map("excavatorMap").containsKey(player) ? 1 : 0) + (map("orechainMap").containsKey(player) ? 1 : 0);
    }

    @Test
    void aPlayerWhoLeftIsRemovedFromBothMaps() throws Exception {
        assertEquals(0, keptAfterLeaving());
        ToeMaps.enabled = false;
        try {
            assertEquals(2, keptAfterLeaving());
        } finally {
            ToeMaps.enabled = true;
        }
    }
}
