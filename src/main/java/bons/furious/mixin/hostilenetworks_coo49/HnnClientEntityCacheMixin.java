/*
 * Puts HnnClientCache in front of the client entity cache's lookup and per-tick work whenever
 * HnnClientCache.enabled is set. Both wrappers read the flag on every call, so changing it takes
 * effect on the next lookup or tick. In both paths the same shadowed CACHE map, keyed by level and
 * then by display, is handed to HnnClientCache.
 */
package bons.furious.mixin.hostilenetworks_coo49;

import bons.furious.patch.hostilenetworks_coo49.HnnClientCache;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.shadowsoffire.hostilenetworks.util.DisplayEntity;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

// Routes the client entity cache's lookup and tick through HnnClientCache while it is enabled
@Mixin(targets = "dev.shadowsoffire.hostilenetworks.util.ClientEntityCache", remap = false)
public abstract class HnnClientEntityCacheMixin {

    /**
     * The target class's own per-level map, passed as it is, so that HnnClientCache reads and
     * ticks the same entries the original code fills.
     */
    @Shadow
    @Final
    private static Map<Level, Map<DisplayEntity, Entity>> CACHE;

    /**
     * Short-circuits the hit path. A miss falls through to the untouched original.
     */
    @WrapMethod(method = "computeIfAbsent(Ldev/shadowsoffire/hostilenetworks/util/DisplayEntity;Lnet/minecraft/world/level/Level;)Lnet/minecraft/world/entity/Entity;")
    private static Entity bons$hostilenetworksCoo49Lookup(DisplayEntity display, Level level, Operation<Entity> original) {
        if (HnnClientCache.enabled) {
            Entity cached = HnnClientCache.hit(CACHE, display, level);
            if (cached != null) {
                return cached;
            }
        }
        // Reached when the cache is disabled or when hit returned null, so a null from hit counts
        // as a miss and the original computes the entity.
        return original.call(display, level);
    }

    // while enabled, HnnClientCache's tick replaces the original one
    @WrapMethod(method = "tick(Lnet/neoforged/neoforge/client/event/ClientTickEvent$Pre;)V")
    private static void bons$hostilenetworksCoo49Tick(ClientTickEvent.Pre event, Operation<Void> original) {
        if (HnnClientCache.enabled) {
            HnnClientCache.tick(CACHE);
        } else {
            original.call(event);
        }
    }
}
