// Stand-in for Minecraft's LevelTicks: only the members this project calls or its mixins name.
package net.minecraft.world.ticks;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongMaps;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.LongPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

public class LevelTicks<T> {
    private final LongPredicate tickCheck;
    private final Long2ObjectMap<LevelChunkTicks<T>> allContainers = new Long2ObjectOpenHashMap<>();
    private final Long2LongMap nextTickForContainer = new Long2LongOpenHashMap();
    private final List<LevelChunkTicks<T>> containersToTick = new ArrayList<>();

    public LevelTicks(LongPredicate tickCheck) {
        this.tickCheck = tickCheck;
    }

    public void addContainer(ChunkPos pos, LevelChunkTicks<T> container) {
        allContainers.put(pos.toLong(), container);
        ScheduledTick<T> first = container.peek();
        if (first != null) nextTickForContainer.put(pos.toLong(), first.triggerTick());
        container.setOnTickAdded((c, tick) -> updateContainerScheduling(tick));
    }

    public void removeContainer(ChunkPos pos) {
        allContainers.remove(pos.toLong());
        nextTickForContainer.remove(pos.toLong());
    }

    public void schedule(ScheduledTick<T> tick) {
        LevelChunkTicks<T> container = allContainers.get(ChunkPos.asLong(tick.pos()));
        if (container != null) container.schedule(tick);
    }

    private void updateContainerScheduling(ScheduledTick<T> tick) {
        nextTickForContainer.put(ChunkPos.asLong(tick.pos()), tick.triggerTick());
    }

    /**
     * Runs each due container's ticks in turn, straight from its own queue, unlike Minecraft,
     * which first drains the due ticks of all containers into one shared queue and then runs them
     * from there.
     */
    public void tick(long gameTime, int maxAllowedTicks, BiConsumer<BlockPos, T> ticker) {
        sortContainersToTick(gameTime);
        for (LevelChunkTicks<T> container : containersToTick) {
            ScheduledTick<T> tick;
            while ((tick = container.peek()) != null && tick.triggerTick() <= gameTime && maxAllowedTicks-- > 0) {
                container.poll();
                ticker.accept(tick.pos(), tick.type());
            }
            if (tick != null) updateContainerScheduling(tick);
        }
        containersToTick.clear();
    }

    private void sortContainersToTick(long gameTime) {
        ObjectIterator<Long2LongMap.Entry> it = Long2LongMaps.fastIterator(nextTickForContainer);
        while (it.hasNext()) {
            Long2LongMap.Entry entry = it.next();
            long chunk = entry.getLongKey();
            if (entry.getLongValue() <= gameTime && tickCheck.test(chunk)) {
                it.remove();
                LevelChunkTicks<T> container = allContainers.get(chunk);
                if (container != null) containersToTick.add(container);
            }
        }
    }
}
