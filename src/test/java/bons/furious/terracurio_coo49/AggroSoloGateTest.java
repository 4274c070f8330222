package bons.furious.terracurio_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.terracurio_coo49.TerraAggroGate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import org.confluence.terra_curio.common.event.GameEvents;
import org.junit.jupiter.api.Test;

class AggroSoloGateTest {
    /** The level's players, counting the walks over them. */
    static class Players extends ArrayList<Player> {
        int walks;

        @Override
        public Iterator<Player> iterator() {
            walks++;
            return super.iterator();
        }
    }

    @Test
    void aMobTargetingTheOnlyPlayerEndsBeforeThePlayerWalk() {
        Players players = new Players();
        Level level = new Level() {
            @Override
            public List<Player> players() { return players; }
        };
        Player only = new Player() {
            @Override
            public Level level() { return level; }
        };
        Mob mob = new Mob() {
            @Override
            public Level level() { return level; }
        };
        players.add(only);
        GameEvents.livingChangeTarget(new LivingChangeTargetEvent(mob, only));
        assertEquals(0, players.walks);

        Player second = new Player() {};
        players.add(second);
        GameEvents.livingChangeTarget(new LivingChangeTargetEvent(mob, only));
        assertEquals(1, players.walks);

        players.remove(second);
        TerraAggroGate.enabled = false;
        try {
            GameEvents.livingChangeTarget(new LivingChangeTargetEvent(mob, only));
        } finally {
            TerraAggroGate.enabled = true;
        }
        assertEquals(2, players.walks);
    }
}
