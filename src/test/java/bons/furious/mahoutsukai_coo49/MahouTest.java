/*
 * Tests three Mahou Tsukai patches. MahouEntitySets lets RenderUtils.entityRenders reuse one built
 * entity set across frames and rebuild only when the level's entity lookup changes. A counting
 * level records each entitiesForRendering call as one build. MahouTicks makes the
 * borrowed-authority update return before reading effects for entities in a client-side level.
 * MahouStaffClient limits the staff speed-up on a client-side player tick to the local player.
 * Each flag is switched off inside try and restored in finally.
 */
package bons.furious.mahoutsukai_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.mahoutsukai_coo49.MahouEntitySets;
import bons.furious.patch.mahoutsukai_coo49.MahouTicks;
import bons.furious.patch.mahoutsukai_coo49.MahouStaffClient;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Collection;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import org.junit.jupiter.api.Test;
import stepsword.mahoutsukai.handlers.ServerHandler;
import stepsword.mahoutsukai.potion.BorrowedAuthorityPotion;
import stepsword.mahoutsukai.proxy.CommonProxy;
import stepsword.mahoutsukai.render.RenderUtils;

class MahouTest {
    /**
     * Counts each entitiesForRendering call as one build of the entity set.
     */
    static class CountedLevel extends ClientLevel {
        int builds;

        @Override
        public Iterable<Entity> entitiesForRendering() {
            builds++;
            return super.entitiesForRendering();
        }
    }

    /**
     * Renders two frames for the viewer and returns the level's total builds so far, not only
     * those from these frames.
     */
    private static int frames(CountedLevel level, Entity viewer) {
        RenderUtils.entityRenders(viewer, new PoseStack(), 0F);
        RenderUtils.entityRenders(viewer, new PoseStack(), 0F);
        return level.builds;
    }

    @Test
    void renderFramesReuseTheEntitySetUntilTheLookupChanges() {
        CountedLevel level = new CountedLevel();
        Entity a = new Entity(null, level) {};
        Entity b = new Entity(null, level) {};
        level.addEntity(a);
        // In the first pair of frames, the first builds the set and the second reuses it.
        assertEquals(1, frames(level, a));
        level.addEntity(b);
        // Adding b forces one rebuild, and removing b below forces another; each pair of frames
        // raises the count by exactly one.
        assertEquals(2, frames(level, a));
        level.removeEntity(b.getId(), Entity.RemovalReason.DISCARDED);
        assertEquals(3, frames(level, a));
        // Shifting a's id by a million counts as a change to the lookup and forces a rebuild.
        a.setId(a.getId() + 1_000_000);
        assertEquals(4, frames(level, a));

        // An entity whose hashCode is fixed at 7. After it is added, both frames of the pair
        // rebuild, taking the count from four to six.
        level.addEntity(new Entity(null, level) {
            @Override
            public int hashCode() { return 7; }
        });
        assertEquals(6, frames(level, a));

        // A separate level, so the disabled run counts from zero.
        CountedLevel off = new CountedLevel();
        Entity c = new Entity(null, off) {};
        off.addEntity(c);
        MahouEntitySets.enabled = false;
        try {
            // Without the patch every frame builds: two builds for two frames.
            assertEquals(2, frames(off, c));
        } finally {
            MahouEntitySets.enabled = true;
        }
    }

    private static Level level(boolean client) {
        Level level = new Level() {};
        level.isClientSide = client;
        return level;
    }

    @Test
    void borrowedAuthorityDoesNothingForAClientSideEntity() {
        // Counts effect reads; held in an array so that the anonymous class can update it.
        int[] reads = {0};
        Level client = level(true);
        LivingEntity living = new LivingEntity() {
            @Override
            public Level level() { return client; }

            @Override
            public Collection<MobEffectInstance> getActiveEffects() {
                reads[0]++;
                return List.of();
            }
        };
        BorrowedAuthorityPotion.authorityLivingUpdate(living);
        // Zero reads shows that the update stopped before looking at any effects.
        assertEquals(0, reads[0]);
        MahouTicks.enabled = false;
        try {
            BorrowedAuthorityPotion.authorityLivingUpdate(living);
        } finally {
            MahouTicks.enabled = true;
        }
        // The disabled call reads the effects once, the only read in this test.
        assertEquals(1, reads[0]);
    }

    @Test
    void staffSpeedUpRunsOnTheClientForTheLocalPlayerOnly() {
        Level client = level(true);
        // Its player is set to a local player that lives in the same client level as the other
        // player.
        Minecraft mc = new Minecraft();
        mc.player = new LocalPlayer() {
            @Override
            public Level level() { return client; }
        };
        Player other = new Player() {
            @Override
            public Level level() { return client; }
        };
        int[] speedUps = {0};
        ServerHandler handler = new ServerHandler(new CommonProxy() {
            @Override
            public void speedUp() { speedUps[0]++; }
        });
        // A player other than the local one gets no speed-up, even on the client.
        handler.tickCheck(new PlayerTickEvent.Post(other));
        assertEquals(0, speedUps[0]);
        handler.tickCheck(new PlayerTickEvent.Post(mc.player));
        assertEquals(1, speedUps[0]);
        MahouStaffClient.enabled = false;
        try {
            // With the patch off, the other player's tick speeds up too, bringing the count to
            // two.
            handler.tickCheck(new PlayerTickEvent.Post(other));
        } finally {
            MahouStaffClient.enabled = true;
        }
        assertEquals(2, speedUps[0]);
    }
}
