/*
 * Exercises three UndergardenScans toggles. Muncher wall eating must honour the mobGriefing rule.
 * Rotspawn repellent searches run once per forty ticks, on a tick chosen by entity id. Idle
 * scintling goo checks run only every few ticks. Each test reads a counter the mob keeps, then
 * clears one static flag and restores it in finally, to show the extra work the flag had been
 * saving.
 */
package bons.furious.undergarden_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.undergarden_coo49.UndergardenScans;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import quek.undergarden.entity.animal.Scintling;
import quek.undergarden.entity.monster.cavern.Muncher;
import quek.undergarden.entity.monster.rotspawn.RotspawnMonster;

class UndergardenScansTest {
    @Test
    void munchersObeyMobGriefing() {
        Level level = new Level() {};
        // With mobGriefing off, the first aiStep must not eat a wall.
        level.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, null);
        Muncher muncher = new Muncher() {
            @Override public Level level() { return level; }
            @Override public boolean isAggressive() { return true; }
        };
        // An aggressive muncher with a horizontal collision is the case in which it would
        // otherwise eat a wall.
        muncher.horizontalCollision = true;
        muncher.aiStep();
        assertEquals(0, muncher.wallsEaten);
        UndergardenScans.muncherGriefing = false;
        try {
            muncher.aiStep();
        } finally {
            UndergardenScans.muncherGriefing = true;
        }
        assertEquals(1, muncher.wallsEaten);
    }

    @Test
    void rotspawnsSearchOnceEveryFortyTicksOnTheirOwnTick() {
        RotspawnMonster rot = new RotspawnMonster();
        // The test needs a mob whose id is not a multiple of 40, so that tick 40 is not its own
        // tick. A fresh mob is made to get another id.
        if (rot.getId() % 40 == 0) rot = new RotspawnMonster();
        rot.tickCount = 40;
        rot.aiStep();
        assertEquals(0, rot.repellentSearches);
        // Ticks 41 to 79 cover the rest of one forty-tick cycle, so exactly one search runs.
        for (rot.tickCount = 41; rot.tickCount < 80; rot.tickCount++) rot.aiStep();
        assertEquals(1, rot.repellentSearches);
        UndergardenScans.repelStagger = false;
        try {
            // Tick 80 is a multiple of 40, so it is not this mob's tick. With the stagger off, the
            // search runs anyway, making two.
            rot.tickCount = 80;
            rot.aiStep();
        } finally {
            UndergardenScans.repelStagger = true;
        }
        assertEquals(2, rot.repellentSearches);
    }

    @Test
    void aMotionlessScintlingAsksOnlyEveryFewTicks() {
        Level level = new Level() {};
        Scintling scintling = new Scintling() { @Override public Level level() { return level; } };
        // Ticks 100 and 101 run back to back with no motion, and only one of them lays goo while
        // the flag is on.
        scintling.tickCount = 100;
        scintling.aiStep();
        scintling.tickCount = 101;
        scintling.aiStep();
        assertEquals(1, scintling.gooLaid);
        UndergardenScans.idleGoo = false;
        try {
            // This repeats tick 101, and with the flag off the check runs on it too.
            scintling.aiStep();
        } finally {
            UndergardenScans.idleGoo = true;
        }
        assertEquals(2, scintling.gooLaid);
    }
}
