package bons.furious.mixin.vanilla_tick_lists;

import bons.furious.patch.vanilla_tick_lists.TickPark;
import bons.furious.patch.vanilla_tick_lists.TickParkHost;

import it.unimi.dsi.fastutil.longs.Long2LongMap;

import java.util.function.LongPredicate;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.ticks.LevelChunkTicks;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraft.world.ticks.ScheduledTick;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/* ---------------------------------------------------------------------- */
/*  LevelTicks — the per-chunk {@code tickCheck} call site.               */
/* ---------------------------------------------------------------------- */

@Mixin(value = LevelTicks.class, remap = false)
public abstract class LevelTicksParkMixin implements TickParkHost {

    /**
     * The container schedule map that every park call receives.
     */
    @Shadow
    @Final
    private Long2LongMap nextTickForContainer;

    /**
     * Null until a park is attached; all hooks then leave vanilla behaviour untouched.
     */
    @Unique
    private TickPark.Parked bons$tickPark;

    /** The park attached to this container, or null when none is attached. */
    @Override
    public TickPark.Parked bons$tickPark() {
        return this.bons$tickPark;
    }

    @Override
    public void bons$setTickPark(final TickPark.Parked parked) {
        this.bons$tickPark = parked;
    }

    /** Lets the park prepare before each walk over the scheduled containers. */
    @Inject(method = "sortContainersToTick(J)V", at = @At("HEAD"))
    private void bons$unparkChanged(final long gameTime, final CallbackInfo ci) {
        // Runs at the head, before vanilla walks the scheduled containers.
        final TickPark.Parked p = this.bons$tickPark;
        if (p != null) p.beforeWalk(this.nextTickForContainer);
    }

    /** The {@code tickCheck} call site: the answer is kept, chunks that fail it are parked; shadow mode only records the visit. */
    @Redirect(method = "sortContainersToTick(J)V",
            at = @At(value = "INVOKE", target = "Ljava/util/function/LongPredicate;test(J)Z"))
    private boolean bons$tickCheck(final LongPredicate check, final long chunk) {
        // Vanilla's own check runs first; its answer is always what this redirect returns.
        final boolean answer = check.test(chunk);
        final TickPark.Parked p = this.bons$tickPark;
        if (p != null) {
            // In shadow mode visits are only recorded and nothing is parked; otherwise only chunks
            // whose check fails are parked.
            if (TickPark.SHADOW) p.shadowVisit(chunk, answer, this.nextTickForContainer);
            else if (!answer) p.park(chunk, this.nextTickForContainer);
        }
        return answer;
    }

    /** Unparks the chunk before its container is added. */
    @Inject(method = "addContainer(Lnet/minecraft/world/level/ChunkPos;Lnet/minecraft/world/ticks/LevelChunkTicks;)V", at = @At("HEAD"))
    private void bons$beforeAddContainer(final ChunkPos pos, final LevelChunkTicks<?> chunk, final CallbackInfo ci) {
        final TickPark.Parked p = this.bons$tickPark;
        // Unparked before vanilla inserts the container, using the same packed chunk key the walk
        // passes to park.
        if (p != null) p.unparkNow(this.nextTickForContainer, pos.toLong());
    }

    /** Forgets the chunk before its container is removed. */
    @Inject(method = "removeContainer(Lnet/minecraft/world/level/ChunkPos;)V", at = @At("HEAD"))
    private void bons$beforeRemoveContainer(final ChunkPos pos, final CallbackInfo ci) {
        final TickPark.Parked p = this.bons$tickPark;
        // Forgotten before vanilla drops the container.
        if (p != null) p.forget(pos.toLong());
    }

    /** Forgets the tick's chunk before its container is rescheduled. */
    @Inject(method = "updateContainerScheduling(Lnet/minecraft/world/ticks/ScheduledTick;)V", at = @At("HEAD"))
    private void bons$beforeReschedule(final ScheduledTick<?> tick, final CallbackInfo ci) {
        final TickPark.Parked p = this.bons$tickPark;
        // ChunkPos.asLong turns the tick's block position into the packed key of its chunk, so
        // rescheduling clears that chunk's park state.
        if (p != null) p.forget(ChunkPos.asLong(tick.pos()));
    }
}
