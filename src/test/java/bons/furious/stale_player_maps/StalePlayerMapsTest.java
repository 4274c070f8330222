package bons.furious.stale_player_maps;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.stale_player_maps.TreeChopMaps;
import ht.treechop.compat.NoChopRecursion;
import java.lang.reflect.Field;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import org.junit.jupiter.api.Test;
import org.thecelestialworkshop.celestisynth.api.animation.player.CSAnimator;

class StalePlayerMapsTest {
    @Test
    @SuppressWarnings("unchecked")
    void treeChopForgetsAPlayerWhoLeftTheServer() throws Exception {
        Field field = NoChopRecursion.class.getDeclaredField("lastChopTickByPlayers");
        field.setAccessible(true);
        Map<Player, Long> ticks = (Map<Player, Long>) field.get(null);
        Level server = new Level() {};
        Player gone = new Player() {};
        Player kept = new Player() {};
        ticks.put(gone, 1L);
        ticks.put(kept, 2L);
        gone.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(gone, server));
        assertFalse(ticks.containsKey(gone));
        TreeChopMaps.enabled = false;
        try {
            kept.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(kept, server));
            assertTrue(ticks.containsKey(kept));
        } finally {
            TreeChopMaps.enabled = true;
        }
    }

    @Test
    void celestisynthForgetsAPlayerWhoLeftTheClientLevel() {
        Level client = new Level() {};
        client.isClientSide = true;
        Player gone = new Player() {};
        CSAnimator.animationData.put(gone, "a");
        CSAnimator.otherAnimationData.put(gone, "b");
        CSAnimator.mirroredAnimationData.put(gone, "c");
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(gone, client));
        assertFalse(CSAnimator.animationData.containsKey(gone));
        assertFalse(CSAnimator.otherAnimationData.containsKey(gone));
        assertFalse(CSAnimator.mirroredAnimationData.containsKey(gone));
    }
}
