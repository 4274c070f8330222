/*
 * Checks that SpawningPreventionHandler.onEntitySpawn gives the same per-type limit answers with
 * SpawnLimitIndex on as off, but without walking every entity of the level. answers builds a
 * ServerLevel over an EntityLookup of five cows and three zombies and asks about a new zombie. It
 * removes one zombie and asks again, then adds one back and asks a third time. getAllEntities is
 * overridden to count walks in a static field, which tells the index path from the full scan.
 */
package bons.furious.mutantmonsters_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.patch.mutantmonsters_c49.SpawnLimitIndex;
import fuzs.mutantmonsters.handler.SpawningPreventionHandler;
import fuzs.puzzleslib.api.event.v1.core.EventResult;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;
import org.junit.jupiter.api.Test;

class SpawnLimitTest {
    static final class Mob extends Entity {
        /**
         * Every mob is built with a null level and told apart only by its EntityType.
         */
        Mob(EntityType<?> type) { super(type, null); }
    }

    /**
     * Static so the anonymous ServerLevel can increment it; reset before each counted run.
     */
    static int walks;

    /** The spawn answers for a type at its limit of 3 among 5 others, after one is removed, after one is added. */
    private static List<EventResult> answers() {
        // New types on every call, so nothing from an earlier call shares a type with this run.
        EntityType<Mob> zombie = new EntityType<>();
        EntityType<Mob> cow = new EntityType<>();
        EntityLookup<Entity> lookup = new EntityLookup<>();
        LevelEntityGetterAdapter<Entity> entities = new LevelEntityGetterAdapter<>(lookup);
        ServerLevel level = new ServerLevel() {
            @Override
            public LevelEntityGetter<Entity> getEntities() { return entities; }

            @Override
            public Iterable<Entity> getAllEntities() {
                walks++;
                return super.getAllEntities();
            }
        };
        for (int i = 0; i < 5; i++) lookup.add(new Mob(cow));
        List<Mob> zombies = new ArrayList<>();
        for (int i = 0; i < 3; i++) zombies.add(new Mob(zombie));
        zombies.forEach(lookup::add);
        List<EventResult> answers = new ArrayList<>();
        // Three zombies present against a limit of 3: INTERRUPT.
        answers.add(SpawningPreventionHandler.onEntitySpawn(new Mob(zombie), level, MobSpawnType.NATURAL));
        lookup.remove(zombies.get(0));
        // Two zombies after the removal: PASS.
        answers.add(SpawningPreventionHandler.onEntitySpawn(new Mob(zombie), level, MobSpawnType.NATURAL));
        lookup.add(new Mob(zombie));
        // Three again after the add: INTERRUPT, so the answers follow both removals and additions.
        answers.add(SpawningPreventionHandler.onEntitySpawn(new Mob(zombie), level, MobSpawnType.NATURAL));
        return answers;
    }

    @Test
    void spawnLimitCountsFromTheIndex() {
        List<EventResult> expected = List.of(EventResult.INTERRUPT, EventResult.PASS, EventResult.INTERRUPT);
        walks = 0;
        assertEquals(expected, answers());
        assertEquals(0, walks); // no walk over every entity of the level
        SpawnLimitIndex.enabled = false;
        try {
            assertEquals(expected, answers());
            // Three walks in all for the three onEntitySpawn calls once the index is off.
            assertEquals(3, walks);
        } finally {
            SpawnLimitIndex.enabled = true;
        }
    }
}
