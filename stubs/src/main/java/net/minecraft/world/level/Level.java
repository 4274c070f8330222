// Stand-in for Minecraft's Level: only the members this project calls or its mixins name.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.TickingBlockEntity;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

public abstract class Level implements LevelAccessor {
    public boolean isClientSide;
    private final GameRules gameRules = new GameRules();
    protected final List<TickingBlockEntity> blockEntityTickers = new ArrayList<>();

    public void addBlockEntityTicker(TickingBlockEntity ticker) { blockEntityTickers.add(ticker); }

    public void tickBlockEntities() {
        Iterator<TickingBlockEntity> it = blockEntityTickers.iterator();
        while (it.hasNext()) {
            TickingBlockEntity ticker = it.next();
            if (ticker.isRemoved()) it.remove();
            else ticker.tick();
        }
    }

    @Override
    public boolean isClientSide() { return isClientSide; }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {}

    public ResourceKey<Level> dimension() { return null; }

    public RegistryAccess registryAccess() { return null; }

    public ProfilerFiller getProfiler() { return InactiveProfiler.INSTANCE; }

    /**
     * Always 0 in this stub; Minecraft returns the level's stored game time.
     */
    public long getGameTime() { return 0L; }

    public GameRules getGameRules() { return gameRules; }

    public boolean isDebug() { return false; }

    public RecipeManager getRecipeManager() { return null; }

    public ChunkSource getChunkSource() { return null; }

    public LevelEntityGetter<Entity> getEntities() { return null; }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        getEntities(EntityTypeTest.forClass(type), box, predicate, found, Integer.MAX_VALUE);
        return found;
    }

    public <T extends Entity> void getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate, List<? super T> found, int limit) {
        LevelEntityGetter<Entity> entities = getEntities();
        if (entities == null) return;
        entities.get(test, box, e -> {
            if (predicate.test(e)) found.add(e);
            return found.size() >= limit ? AbortableIterationConsumer.Continuation.ABORT : AbortableIterationConsumer.Continuation.CONTINUE;
        });
    }

    /**
     * Null here, whereas Minecraft returns the level's world border object.
     */
    public WorldBorder getWorldBorder() { return null; }

    /**
     * Always 0 in this stub; Minecraft computes the redstone signal the neighbouring block sends
     * in that direction.
     */
    public int getSignal(BlockPos pos, Direction direction) { return 0; }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) { return null; }

    @Override
    public LevelChunk getChunk(int chunkX, int chunkZ) { return null; }
}
