/*
 * Tests two Legendary Monsters patches. AnnihilatorChance decides from the victim's random roll
 * whether a hurt event sets off a shockwave, which the ForgeEvents.shockwaves counter records.
 * BossMusicTrackers sends the music messages of one boss tick on a server level to the entity's
 * trackers rather than to all players. A client-side level, or the disabled patch, sends them to
 * all players.
 */
package bons.furious.legendarymonsters_c49;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.patch.legendarymonsters_c49.AnnihilatorChance;
import bons.furious.patch.legendarymonsters_c49.BossMusicTrackers;
import net.miauczel.legendary_monsters.LegendaryMonsters;
import net.miauczel.legendary_monsters.entity.AnimatedMonster.OriginClasses.IAnimatedBoss;
import net.miauczel.legendary_monsters.event.ForgeEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class LegendaryMonstersTest {
    /** Whether a hit whose roll is {@code roll} sets off the shockwave. */
    private static boolean fires(int roll) {
        int before = ForgeEvents.shockwaves;
        // A random source whose nextInt always returns the given roll, so the outcome is fixed.
        RandomSource random = new RandomSource() {
            @Override
            public int nextInt() { return roll; }
        };
        ForgeEvents.onLivingHurt(new LivingIncomingDamageEvent(new LivingEntity() {
            @Override
            public RandomSource getRandom() { return random; }
        }));
        // True when the counter moved during this one event.
        return ForgeEvents.shockwaves > before;
    }

    @Test
    void shockwaveFiresOnAQuarterOfRolls() {
        // With the patch, a roll of -5 does not fire while 10 does; without it, -5 fires.
        assertFalse(fires(-5));
        assertTrue(fires(10));
        AnnihilatorChance.enabled = false;
        try {
            assertTrue(fires(-5));
        } finally {
            AnnihilatorChance.enabled = true;
        }
    }

    /** Messages one boss tick sends to trackers and to all players. */
    private static int[] sent(Level level) {
        // Both counters are global, so the result is the difference over a single tick.
        int trackers = PacketDistributor.sentToTrackers;
        int all = LegendaryMonsters.sentToAll;
        new IAnimatedBoss(null, level).tick();
        return new int[] {PacketDistributor.sentToTrackers - trackers, LegendaryMonsters.sentToAll - all};
    }

    @Test
    void bossMusicGoesToTrackers() {
        // On a server level both messages go to trackers and none to all players.
        assertArrayEquals(new int[] {2, 0}, sent(new ServerLevel()));
        Level client = new Level() {};
        // Marks this plain level as client side so the boss tick takes the client path.
        client.isClientSide = true;
        assertArrayEquals(new int[] {0, 2}, sent(client));
        BossMusicTrackers.enabled = false;
        try {
            assertArrayEquals(new int[] {0, 2}, sent(new ServerLevel()));
        } finally {
            BossMusicTrackers.enabled = true;
        }
    }
}
