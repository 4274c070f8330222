// Stand-in for Minecraft's ClientLevel: only the members this project calls or its mixins name.
package net.minecraft.client.multiplayer;

import einstein.subtle_effects.init.ModBlockTickers;
import einstein.subtle_effects.ticking.GeyserManager;
import einstein.subtle_effects.ticking.tickers.ChestBlockEntityTicker;
import einstein.subtle_effects.ticking.tickers.TickerManager;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;
import net.neoforged.neoforge.entity.PartEntity;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public abstract class ClientLevel extends Level {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private final Collection<PartEntity<?>> partEntities = new ArrayList<>();
    private DimensionSpecialEffects effects;
    private final Deque<Runnable> lightUpdateQueue = new ArrayDeque<>();

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    public Collection<PartEntity<?>> getPartEntities() {
        return partEntities;
    }

    private final EntityLookup<Entity> entityStorage = new EntityLookup<>();
    private final LevelEntityGetter<Entity> entityGetter = new LevelEntityGetterAdapter<>(entityStorage);

    @Override
    public LevelEntityGetter<Entity> getEntities() {
        return entityGetter;
    }

    public Iterable<Entity> entitiesForRendering() {
        return entityStorage.getAllEntities();
    }

    public void addEntity(Entity entity) {
        entityStorage.add(entity);
    }

    /**
     * Takes the entity out of storage and ignores the reason, while Minecraft marks the entity
     * removed with that reason.
     */
    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = entityStorage.getEntity(id);
        if (entity != null) entityStorage.remove(entity);
    }

    public DimensionSpecialEffects effects() {
        return effects;
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {}

    /**
     * Runs the merged handler once for the given block, whereas Minecraft samples hundreds of
     * random blocks around the player on each call.
     */
    public void animateTick(int x, int y, int z) {
        handler$zzb000$subtle_effects$animateTick(x, y, z, new CallbackInfo("animateTick", false));
    }

    // Subtle Effects' handler as its ClientLevelMixin merges it: one sampled position, its special block effects,
    // chest tickers and geysers.
    private void handler$zzb000$subtle_effects$animateTick(int x, int y, int z, CallbackInfo ci) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = getBlockState(pos);
        if (!state.isAir()) {
            ModBlockTickers.REGISTERED_SPECIAL.forEach((predicate, provider) -> {
                if (predicate.test(state)) TickerManager.add(provider.apply(this, pos));
            });
        }
        ChestBlockEntityTicker.trySpawn(this, pos, state);
        GeyserManager.tick(this, state, pos);
    }

    public void queueLightUpdate(Runnable task) {
        lightUpdateQueue.add(task);
    }

    public void pollLightUpdates() {
        int queued = lightUpdateQueue.size();
        for (int i = 0; i < queued; i++) {
            Runnable task = lightUpdateQueue.poll();
            if (task == null) break;
            task.run();
        }
    }

    public final class EntityCallbacks {
        public void onTrackingStart(Entity entity) {}

        public void onTrackingEnd(Entity entity) {}
    }
}
