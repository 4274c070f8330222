package bons.furious.mixin.vanilla_lookup_loops;

import bons.furious.patch.vanilla_lookup_loops.RangeCounters;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the position computation in {@code BlockPos$4.computeNext()} with inline x/y/z
 * counters when {@link RangeCounters#counterMode(int, int, int)} allows it for the range.
 * The iteration order stays x first, then y, then z. When counter mode is refused, or the
 * range is exhausted, the original body runs.
 */
@SuppressWarnings({"MixinAnnotationTarget", "MixinAnnotationInvalidTarget"})
@Mixin(
    targets = "net.minecraft.core.BlockPos$4",
    remap   = false
)
public abstract class BlockPosRangeCounterMixin {

    @Shadow
    @Final
    private BlockPos.MutableBlockPos cursor;
    @Shadow
    private int index;

    @Shadow(aliases = "val$end")
    @Final
    private int val$l;
    @Shadow(aliases = "val$width")
    @Final
    private int val$i;
    @Shadow(aliases = "val$height")
    @Final
    private int val$j;
    @Shadow(aliases = "val$minX")
    @Final
    private int val$p_121977_;
    @Shadow(aliases = "val$minY")
    @Final
    private int val$p_121978_;
    @Shadow(aliases = "val$minZ")
    @Final
    private int val$p_121979_;

    // Offsets of the next position to return. Integer.MIN_VALUE in bons$z marks a run left to the
    // original body.
    @Unique private int bons$x;
    @Unique private int bons$y;
    @Unique private int bons$z;

    /** Returns the current counter position and advances the counters by one step. */
    @Inject(
        method = "computeNext()Lnet/minecraft/core/BlockPos;",
        at     = @At("HEAD"),
        cancellable = true
    )
    private void bons$counterStep(CallbackInfoReturnable<BlockPos> cir) {
        int i = index;
        final int end = val$l;
        final int width = val$i;
        final int height = val$j;
        // At the end the original body runs and produces its own end result.
        if (i == end) {
            return; // already exhausted
        }
        int cx;
        int cy;
        int cz;
        // The choice made at index 0 holds for every later step of the same run.
        if (i == 0) {
            // first step this run: if counter mode is refused, mark the run and use the original body
            if (!RangeCounters.counterMode(width, height, end)) {
                bons$z = Integer.MIN_VALUE;
                return;
            }
            cx = 0;
            cy = 0;
            cz = 0;
        } else {
            cz = bons$z;
            if (cz == Integer.MIN_VALUE) {
                return; // this run uses the original body
            }
            cx = bons$x;
            cy = bons$y;
        }
        // index advances as the original does, so the end check above stops the counter run too.
        index = i + 1;
        int nx = cx + 1;
        int ny = cy;
        int nz = cz;
        // x wraps first, then y. With width 2 and height 3, the order is (0,0,0), (1,0,0), (0,1,0)
        // … (1,2,0), (0,0,1).
        if (nx == width) {
            nx = 0;
            ny++;
            if (ny == height) {
                ny = 0;
                nz++;
            }
        }
        bons$x = nx;
        bons$y = ny;
        bons$z = nz;

        // The same mutable cursor comes back on every step, so a caller has to copy it to keep a
        // position.
        cir.setReturnValue(cursor.set(val$p_121977_ + cx, val$p_121978_ + cy, val$p_121979_ + cz));
    }
}
