// Stand-in for the targeted mod's ClientEntityCache: only the members this project calls or its mixins name.
package dev.shadowsoffire.hostilenetworks.util;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public class ClientEntityCache {
    private static final Map<Level, Map<DisplayEntity, Entity>> CACHE = new WeakHashMap<>();

    public static int ran;

    public static Entity computeIfAbsent(DisplayEntity display, Level level) {
        ran++;
        return CACHE.computeIfAbsent(level, l -> new HashMap<>()).computeIfAbsent(display, d -> new Entity(null, level) {});
    }

    public static void tick(ClientTickEvent.Pre event) {
        ran++;
        for (Map<DisplayEntity, Entity> entities : CACHE.values()) {
            for (Entity entity : entities.values()) {
                entity.tickCount++;
            }
        }
    }
}
