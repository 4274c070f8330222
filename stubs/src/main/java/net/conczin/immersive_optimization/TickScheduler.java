// Stand-in for the targeted mod's TickScheduler: only the members this project calls or its mixins name.
package net.conczin.immersive_optimization;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class TickScheduler {
    private final Map<Level, LevelData> levelData = new HashMap<>();

    public LevelData getLevelData(Level level) {
        return levelData.computeIfAbsent(level, l -> new LevelData());
    }

    @SuppressWarnings("unchecked")
    public boolean shouldTick(Level level, long pos) {
        LevelData data = getLevelData(level);
        Map<Long, Integer> priorities = (Map<Long, Integer>) data.blockEntityPriorities;
        return priorities.computeIfAbsent(pos, p -> 1) > 0;
    }

    public void tickLevel(ServerLevel level) {
        levelData.computeIfAbsent(level, l -> new LevelData()).blockEntityPriorities.clear();
    }

    public void reset() {
        levelData.clear();
    }

    public static class LevelData {
        public Map<?, ?> blockEntityPriorities = new HashMap<Long, Integer>();
    }
}
