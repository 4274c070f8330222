/*
 * Checks that, while GoetyMusicGates is enabled, the client entity-tick music handlers of Goety
 * and Goety Hostility run only for boss entities. Each handler class keeps a static handled count.
 * A plain entity leaves both counts unchanged, and a HostileWildfire raises the Hostility count by
 * one. With the goety switch off, a plain entity raises the Goety count too.
 */
package bons.furious.goety_boss_music_gates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.goety_boss_music_gates.GoetyMusicGates;
import com.Polarice3.Goety.client.events.ClientEvents;
import com.ratrod.goetyhostility.client.event.GHClientForgeEvents;
import com.ratrod.goetyhostility.common.entities.hostile.HostileWildfire;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import org.junit.jupiter.api.Test;

class BossMusicGateTest {
    @Test
    void onlyBossEntitiesRunTheMusicHandlers() {
        Level level = new Level() {};
        Entity plain = new Entity() { @Override public Level level() { return level; } };
        Entity wildfire = new HostileWildfire() { @Override public Level level() { return level; } };
        // The counts are static and may carry over from other tests, so the checks compare against
        // this snapshot instead of zero.
        int goety = ClientEvents.handled, hostility = GHClientForgeEvents.handled;
        ClientEvents.onEntityTick(new EntityTickEvent.Post(plain));
        GHClientForgeEvents.onEntityTick(new EntityTickEvent.Post(plain));
        // The wildfire passes the Hostility gate, so that handler's body runs once.
        GHClientForgeEvents.onEntityTick(new EntityTickEvent.Post(wildfire));
        assertEquals(goety, ClientEvents.handled);
        assertEquals(hostility + 1, GHClientForgeEvents.handled);
        GoetyMusicGates.goety = false;
        try {
            ClientEvents.onEntityTick(new EntityTickEvent.Post(plain));
        } finally {
            GoetyMusicGates.goety = true;
        }
        // Checked after the finally block; the call inside the try already ran with the gate off.
        assertEquals(goety + 1, ClientEvents.handled);
    }
}
