// Stand-in for the targeted mod's LightManager: only the members this project calls or its mixins name.
package net.joefoxe.hexerei.light;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.minecraft.core.BlockPos;

public class LightManager {
    private static final Set<LambHexereiDynamicLight> dynamicLightSources = new HashSet<>();
    private static final ReentrantReadWriteLock lightSourcesLock = new ReentrantReadWriteLock();

    public static boolean shouldUpdateDynamicLight() {
        return true;
    }

    public static double getDynamicLightLevel(BlockPos pos) {
        double level = 0.0;
        lightSourcesLock.readLock().lock();
        for (LambHexereiDynamicLight source : dynamicLightSources) level = Math.max(level, source.getDynamicLightLevel(pos));
        lightSourcesLock.readLock().unlock();
        return level;
    }

    public static double getDynamicLightLevelWorld(BlockPos pos) {
        return getDynamicLightLevel(pos);
    }

    public static void addLightSource(LambHexereiDynamicLight source) {
        lightSourcesLock.writeLock().lock();
        dynamicLightSources.add(source);
        lightSourcesLock.writeLock().unlock();
    }

    public static void removeLightSource(LambHexereiDynamicLight source) {
        lightSourcesLock.writeLock().lock();
        dynamicLightSources.remove(source);
        lightSourcesLock.writeLock().unlock();
    }

    public static void clearLightSources() {
        lightSourcesLock.writeLock().lock();
        dynamicLightSources.clear();
        lightSourcesLock.writeLock().unlock();
    }
}
