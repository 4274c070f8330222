// Stand-in for the targeted mod's EntityBackpackAdditionHandler: only the members this project calls or its mixins name.
package net.p3pp3rf1y.sophisticatedbackpacks.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class EntityBackpackAdditionHandler {
    public static int checks;

    public static void onLivingUpdate(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        hasPendingBackpackAddition(entity);
        hasSpawnedJukeboxUpgrade(entity);
    }

    public static void removeBackpackUuid(Monster monster, Level level) {
        hasSpawnedBackpack(monster);
    }

    private static boolean hasPendingBackpackAddition(LivingEntity entity) {
        checks++;
        return entity.getPersistentData().getCompound("sophisticatedbackpacks").getBoolean("pendingBackpackAddition");
    }

    private static boolean hasSpawnedJukeboxUpgrade(LivingEntity entity) {
        checks++;
        return entity.getPersistentData().getCompound("sophisticatedbackpacks").getBoolean("spawnedWithJukeboxUpgrade");
    }

    private static boolean hasSpawnedBackpack(LivingEntity entity) {
        checks++;
        return entity.getPersistentData().getCompound("sophisticatedbackpacks").getBoolean("spawnedWithBackpack");
    }
}
