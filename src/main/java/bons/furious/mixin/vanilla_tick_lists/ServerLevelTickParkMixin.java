/*
 * Wires the tick park into each ServerLevel. At the end of construction it passes the level's
 * block and fluid tick containers, chunk source and entity manager to TickParkAttach.attach. It
 * also implements TickParkRouted, so a router can be stored on the level; once one is set, every
 * chunk entering startTickingChunk triggers it for that chunk's packed position.
 */
package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import bons.furious.patch.vanilla_tick_lists.TickParkAttach;
import bons.furious.patch.vanilla_tick_lists.TickParkRouted;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.ticks.LevelTicks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/* ---------------------------------------------------------------------- */
/*  ServerLevel — the tick containers' and entity manager's contexts.     */
/* ---------------------------------------------------------------------- */

@Mixin(value = ServerLevel.class, remap = false)
public abstract class ServerLevelTickParkMixin implements TickParkRouted {

    /**
     * Vanilla final fields; read only in bons$attachTickPark, after the constructor has assigned
     * them.
     */
    @Shadow
    @Final
    private LevelTicks<Block> blockTicks;

    @Shadow
    @Final
    private LevelTicks<Fluid> fluidTicks;

    @Shadow
    @Final
    private ServerChunkCache chunkSource;

    /**
     * Passed to attach as the entity manager that EntityManagerParkMixin extends.
     */
    @Shadow
    @Final
    private PersistentEntitySectionManager<Entity> entityManager;

    /**
     * Null until set; triggers are skipped until then.
     */
    @Unique
    private TickPark.Router bons$tickParkRouter;

    /**
     * Overwrites any earlier router; null turns the trigger off.
     */
    @Override
    public void bons$setTickParkRouter(final TickPark.Router router) {
        this.bons$tickParkRouter = router;
    }

    /**
     * RETURN of the constructor is the first point where every shadowed final field is assigned;
     * at HEAD they would still be null.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void bons$attachTickPark(final CallbackInfo ci) {
        // The cast through Object is needed because the compiler sees this mixin class, not
        // ServerLevel.
        TickParkAttach.attach((ServerLevel) (Object) this, this.blockTicks, this.fluidTicks, this.chunkSource, this.entityManager);
    }

    /** Re-wakes a chunk as soon as it starts ticking. */
    @Inject(method = "startTickingChunk(Lnet/minecraft/world/level/chunk/LevelChunk;)V", at = @At("HEAD"))
    private void bons$chunkStartsTicking(final LevelChunk chunk, final CallbackInfo ci) {
        // Read once into a local so the null check and the call see the same router.
        final TickPark.Router r = this.bons$tickParkRouter;
        // HEAD fires before vanilla's own work for the chunk; the key is the same packed long used
        // by the other triggers.
        if (r != null) r.trigger(chunk.getPos().toLong());
    }
}
