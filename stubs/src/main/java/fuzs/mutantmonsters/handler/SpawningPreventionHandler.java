// Stand-in for the targeted mod's SpawningPreventionHandler: only the members this project calls or its mixins name.
package fuzs.mutantmonsters.handler;

import fuzs.puzzleslib.api.event.v1.core.EventResult;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;

public class SpawningPreventionHandler {
    public static int limit = 3;

    public static EventResult onEntitySpawn(Entity entity, ServerLevel level, MobSpawnType spawnType) {
        int count = 0;
        for (Entity other : level.getAllEntities()) {
            if (other.getType() == entity.getType() && ++count >= limit) {
                return EventResult.INTERRUPT;
            }
        }
        return EventResult.PASS;
    }
}
