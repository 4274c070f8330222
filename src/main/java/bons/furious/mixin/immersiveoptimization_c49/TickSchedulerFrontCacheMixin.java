package bons.furious.mixin.immersiveoptimization_c49;

import bons.furious.patch.immersiveoptimization_c49.IoFrontCache;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.conczin.immersive_optimization.TickScheduler;
import net.conczin.immersive_optimization.TickScheduler.LevelData;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

// Caches the last level data and its block-entity priorities in front of TickScheduler.shouldTick
@Mixin(value = TickScheduler.class, remap = false)
public abstract class TickSchedulerFrontCacheMixin {

    // only one owner thread uses the cache; other threads fall through to the unmodified calls. The owner is held weakly, and a dead
    // owner's slot can be claimed by a new thread, which invalidates the cache. Every map mutation bumps the generation
    @Unique
    private final AtomicInteger bons$ioC49Generation = new AtomicInteger();
    /**
     * The owner is compared by identity with the current thread. Holding it weakly means a
     * finished thread is not kept alive by the cache.
     */
    @Unique
    private WeakReference<Thread> bons$ioC49Owner = new WeakReference<>(null);
    /**
     * Valid, CachedGen, Level, Data and Priorities are plain fields. Only the thread that won the
     * claim in bons$ioC49Mine touches them.
     */
    @Unique
    private boolean bons$ioC49Valid;
    @Unique
    private int bons$ioC49CachedGen;
    @Unique
    private WeakReference<Level> bons$ioC49Level = new WeakReference<>(null);
    @Unique
    private WeakReference<LevelData> bons$ioC49Data = new WeakReference<>(null);
    @Unique
    private Long2IntOpenHashMap bons$ioC49Priorities; // lazily allocated
    @Unique
    private final Object bons$ioC49Lock = new Object();

    // true = this thread owns the cache; false = another live owner exists (decline to the unmodified path)
    @Unique
    private boolean bons$ioC49Mine() {
        Thread t = Thread.currentThread();
        Thread o = bons$ioC49Owner.get();
        if (o == t) {
            return true;                                      // already the owner: no lock
        }
        if (o != null && o.isAlive()) {
            return false;                                     // another live owner: decline, no lock
        }
        // unclaimed or dead owner: claim in the lock and invalidate whatever the previous owner left behind
        synchronized (bons$ioC49Lock) {
            // The owner is read again under the lock because another thread may have claimed it
            // after the unlocked read. In that case this call returns false.
            o = bons$ioC49Owner.get();
            if (o == null || !o.isAlive()) {
                bons$ioC49Owner = new WeakReference<>(t);
                bons$ioC49Valid = false;
            }
            return bons$ioC49Owner.get() == t;
        }
    }

    // serves the last level's data while the generation is unchanged; a fresh lookup resets the priority table
    @WrapOperation(method = "shouldTick(Lnet/minecraft/world/level/Level;J)Z", at = @At(value = "INVOKE", target = "Lnet/conczin/immersive_optimization/TickScheduler;getLevelData(Lnet/minecraft/world/level/Level;)Lnet/conczin/immersive_optimization/TickScheduler$LevelData;"), require = 1, allow = 1)
    private LevelData bons$ioC49LevelData(TickScheduler self, Level level, Operation<LevelData> original) {
        if (!IoFrontCache.enabled) {
            return original.call(self, level);
        }
        if (!bons$ioC49Mine()) {
            return original.call(self, level);                // another live thread owns the cache
        }
        int gen = bons$ioC49Generation.get();
        // A null level is never served from the cache, and the level must match by identity.
        if (bons$ioC49Valid && gen == bons$ioC49CachedGen && level != null && level == bons$ioC49Level.get()) {
            LevelData data = bons$ioC49Data.get();
            // If the weakly held data was collected, control falls through to a fresh lookup.
            if (data != null) {
                if (IoFrontCache.SHADOW) {
                    // In SHADOW mode the original still runs to compare, so a hit saves no work
                    // there.
                    IoFrontCache.shadow(data, original.call(self, level), "level data");
                }
                return data;
            }
        }
        LevelData data = original.call(self, level);
        bons$ioC49Level = new WeakReference<>(level);
        bons$ioC49Data = new WeakReference<>(data);
        // The generation is read before the original call. A bump during getLevelData leaves
        // CachedGen behind, so the next call refreshes.
        bons$ioC49CachedGen = gen;
        bons$ioC49Valid = true;
        if (bons$ioC49Priorities == null) {
            bons$ioC49Priorities = new Long2IntOpenHashMap();
            // MIN_VALUE marks a missing entry
            bons$ioC49Priorities.defaultReturnValue(Integer.MIN_VALUE);
        } else {
            // Cached priorities belong to the previous data and are dropped on every refetch.
            bons$ioC49Priorities.clear();
        }
        return data;
    }

    // serves repeat priority lookups on the cached level's priority map from the local table
    @WrapOperation(method = "shouldTick(Lnet/minecraft/world/level/Level;J)Z", at = @At(value = "INVOKE", target = "Ljava/util/Map;computeIfAbsent(Ljava/lang/Object;Ljava/util/function/Function;)Ljava/lang/Object;"), require = 1, allow = 1)
    private Object bons$ioC49Priority(Map<Object, Object> map, Object key, Function<Object, Object> compute, Operation<Object> original) {
        if (!IoFrontCache.enabled || !bons$ioC49Mine() || !bons$ioC49Valid || !(key instanceof Long pos)) {
            return original.call(map, key, compute);
        }
        int gen = bons$ioC49Generation.get();
        LevelData data = bons$ioC49Data.get();
        // Only the cached data's blockEntityPriorities map is served, matched by identity. Other
        // computeIfAbsent calls pass through.
        if (gen != bons$ioC49CachedGen || data == null || map != data.blockEntityPriorities) {
            return original.call(map, key, compute);
        }
        long p = pos;
        int cached = bons$ioC49Priorities.get(p);
        // A real priority of Integer.MIN_VALUE reads as absent, so that value is recomputed on
        // every call.
        if (cached != Integer.MIN_VALUE) {
            IoFrontCache.announce();
            Integer answer = cached;
            if (IoFrontCache.SHADOW) {
                IoFrontCache.shadow(answer, original.call(map, key, compute), "priority of chunk " + p);
            }
            return answer;
        }
        Object result = original.call(map, key, compute);
        // cache only an Integer result, and only if no map mutation happened meanwhile
        if (result instanceof Integer value && bons$ioC49Generation.get() == gen) {
            bons$ioC49Priorities.put(p, (int) value);
        }
        return result;
    }

    @Unique
    private void bons$ioC49Bump() {
        // Bumps may come from other threads, and the atomic increment keeps them visible to the
        // owner's get().
        bons$ioC49Generation.incrementAndGet();
    }

    @WrapOperation(method = "tickLevel(Lnet/minecraft/server/level/ServerLevel;)V", at = @At(value = "INVOKE", target = "Ljava/util/Map;clear()V"), require = 1, allow = 1)
    private void bons$ioC49ClearPriorities(Map<?, ?> map, Operation<Void> original) {
        // Bumping on both sides means a gen read before or during the clear never matches
        // afterwards. For example, 4 becomes 5 before the clear and 6 after it.
        bons$ioC49Bump();                                     // ends any valid cache before the clear
        original.call(map);
        bons$ioC49Bump();                                     // and again after it
    }

    @WrapOperation(method = "tickLevel(Lnet/minecraft/server/level/ServerLevel;)V", at = @At(value = "INVOKE", target = "Ljava/util/Map;computeIfAbsent(Ljava/lang/Object;Ljava/util/function/Function;)Ljava/lang/Object;"), require = 1, allow = 1)
    private Object bons$ioC49CreateLevelData(Map<Object, Object> map, Object key, Function<Object, Object> create, Operation<Object> original) {
        // The containsKey check and computeIfAbsent are separate calls, so a key added in between
        // skips the bumps.
        boolean had = map.containsKey(key);                   // a present key means no create: bump only when a mutation happens
        if (!had) {
            bons$ioC49Bump();
        }
        Object result = original.call(map, key, create);
        if (!had) {
            bons$ioC49Bump();
        }
        return result;
    }

    @WrapOperation(method = "reset()V", at = @At(value = "INVOKE", target = "Ljava/util/Map;clear()V"), require = 1, allow = 1)
    private void bons$ioC49ClearLevels(Map<?, ?> map, Operation<Void> original) {
        bons$ioC49Bump();                                     // ends any valid cache before the clear
        original.call(map);
        bons$ioC49Bump();                                     // and again after it
    }
}
