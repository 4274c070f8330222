// Stand-in for Minecraft's EntityGetter: only the members this project calls or its mixins name.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    default List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) { return List.of(); }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) { return List.of(); }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    default List<? extends Player> players() { return List.of(); }

    default Player getPlayerByUUID(UUID id) { return null; }

    /**
     * Ignores conditions and source and picks only the entity with the smallest squared distance,
     * whereas Minecraft also skips entities that fail the targeting conditions.
     */
    default <T extends LivingEntity> T getNearestEntity(List<? extends T> entities, TargetingConditions conditions, LivingEntity source, double x, double y, double z) {
        T nearest = null;
        double best = Double.MAX_VALUE;
        for (T e : entities) {
            double dx = e.getX() - x, dy = e.getY() - y, dz = e.getZ() - z, d = dx * dx + dy * dy + dz * dz;
            if (d < best) {
                best = d;
                nearest = e;
            }
        }
        return nearest;
    }
}
