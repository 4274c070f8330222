package bons.furious.mixin.flat_cache_columns;

import bons.furious.patch.flat_cache_columns.OutsideColumns;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Serves NoiseChunk$FlatCache column values from an OutsideColumns table keyed by block x/z.
// A slice without a table (Table.NONE or null) computes its filler as usual. When the table
// asks to compare, the stored value is checked against a fresh computation.
@Mixin(targets = "net.minecraft.world.level.levelgen.NoiseChunk$FlatCache", remap = false)
public abstract class FlatCacheOutsideMixin implements OutsideColumns.Flat {

    @Shadow
    @Final
    NoiseChunk this$0;

    @Unique
    private OutsideColumns.Table bons$outside;

    @Unique
    private boolean bons$fromRouter;

    @Unique
    private boolean bons$linked;

    @Unique
    private boolean bons$markerTabled;

    /**
     * This must be captured here in the constructor: the chunk's wrapping flag is true only while
     * the router's mapAll is running, and is cleared once it returns.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void bons$outsideMade(final NoiseChunk owner, final DensityFunction filler, final boolean fill, final CallbackInfo ci) {
        // Was this slice created while the owning chunk was wrapping its router?
        bons$fromRouter = owner instanceof OutsideColumns.Chunk outsideChunk && outsideChunk.bons$outsideWrapping();
    }

    @Override
    public void bons$origin(Object marker) { // links only once, to the first marker that maps to this slice
        if (bons$linked) {
            return;
        }
        bons$linked = true;
        // A slice that was not made by the router never counts as marker-tabled, whatever the
        // marker is.
        bons$markerTabled = bons$fromRouter && OutsideColumns.tabled(this$0, marker);
    }

    @WrapOperation(method = "compute", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/levelgen/DensityFunction;compute(Lnet/minecraft/world/level/levelgen/DensityFunction$FunctionContext;)D"))
    private double bons$outsideColumn(final DensityFunction filler, final DensityFunction.FunctionContext context, final Operation<Double> original) {
        OutsideColumns.Table t = bons$outside;
        if (t == null) {
            // the table is resolved lazily on the first compute
            t = OutsideColumns.table(this$0, bons$fromRouter, bons$linked, bons$markerTabled);
            // A null table means none is available yet. The field stays null, so the next compute
            // tries to resolve it again.
            if (t == null) {
                OutsideColumns.countUntabled();
                return original.call(filler, context);
            }
            // Table.NONE is cached as well, so a slice resolved to NONE never asks again and
            // always computes its filler.
            bons$outside = t;
        }
        // the owning chunk itself as context is never served from the table
        if (t != OutsideColumns.Table.NONE && context != this$0 && t.world.ok()) {
            // Only block x and z key the table; the context's y plays no part, so every y in a
            // column gets the same value.
            final int x = context.blockX();
            final int z = context.blockZ();
            final int slot = t.slot(x, z);
            // The hit test is given the coordinates as well as the slot.
            if (t.has(slot, x, z)) {
                final double served = t.value(slot);
                // In compare mode the fresh computation always runs, and compared(...) decides
                // which value is returned.
                if (t.compare()) {
                    return OutsideColumns.compared(t, served, original.call(filler, context), x, z);
                }
                OutsideColumns.countServed();
                return served;
            }
            final double value = original.call(filler, context);
            // On a miss the freshly computed value is stored at this slot for x and z.
            t.put(slot, x, z, value);
            OutsideColumns.countComputed();
            return value;
        }
        OutsideColumns.countUntabled();
        return original.call(filler, context);
    }
}
