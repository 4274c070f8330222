/*
 * Lets region textures share one height table until they need their own. Every ConsistentBitArray
 * built in the RegionTexture constructor goes through LazyHeights.create, which may return
 * LazyHeights.SHARED. Writes via putHeight and putTopHeight, and cache loads in readCacheData,
 * check by identity for SHARED and swap in a private table first, so these paths never write into
 * SHARED. Swaps happen under the texture's own monitor, so racing threads cannot install different
 * tables.
 */
package bons.furious.mixin.xaeroworldmap_c49;

import bons.furious.patch.xaeroworldmap_c49.LazyHeights;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.objectweb.asm.Opcodes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import xaero.map.misc.ConsistentBitArray;
import xaero.map.region.texture.RegionTexture;

/**
 * Lets region textures start out with the shared height table from {@link LazyHeights}. A region
 * swaps in its own table the first time it writes heights or reads them from cache.
 */
@Mixin(value = RegionTexture.class, remap = false)
public abstract class WmLazyHeightsMixin {
    @Shadow protected ConsistentBitArray heightValues;
    @Shadow protected ConsistentBitArray topHeightValues;

    @Unique
    private ConsistentBitArray bons$xaeroworldmapC49OwnHeights() {
        // Rechecked inside the lock, so if two threads race here only the first installs a fresh
        // table, and both return that same one.
        synchronized (this) {
            if (this.heightValues == LazyHeights.SHARED)
                this.heightValues = LazyHeights.fresh();
            return this.heightValues;
        }
    }

    @Unique
    private ConsistentBitArray bons$xaeroworldmapC49OwnTopHeights() {
        synchronized (this) {
            if (this.topHeightValues == LazyHeights.SHARED)
                this.topHeightValues = LazyHeights.fresh();
            return this.topHeightValues;
        }
    }

    /**
     * No ordinal, so every ConsistentBitArray construction in the constructor is wrapped.
     * LazyHeights.create receives the original constructor call and decides whether to build a
     * table or return the shared one.
     */
    @WrapOperation(method = "<init>", at = @At(value = "NEW", target = "(II)Lxaero/map/misc/ConsistentBitArray;"))
    private ConsistentBitArray bons$xaeroworldmapC49SharedTable(
            final int bits, final int entries, final Operation<ConsistentBitArray> original
    ) {
        return LazyHeights.create(bits, entries, original);
    }

    @ModifyExpressionValue(method = "putHeight(II)V", at = @At(value = "FIELD", target = "Lxaero/map/region/texture/RegionTexture;heightValues:Lxaero/map/misc/ConsistentBitArray;", opcode = Opcodes.GETFIELD))
    private ConsistentBitArray bons$xaeroworldmapC49PutHeight(final ConsistentBitArray table) {
        // Only a read that yields SHARED takes the lock. An already private table is returned as
        // is, and putHeight writes into it directly.
        return table == LazyHeights.SHARED ? this.bons$xaeroworldmapC49OwnHeights() : table;
    }

    @ModifyExpressionValue(method = "putTopHeight(II)V", at = @At(value = "FIELD", target = "Lxaero/map/region/texture/RegionTexture;topHeightValues:Lxaero/map/misc/ConsistentBitArray;", opcode = Opcodes.GETFIELD))
    private ConsistentBitArray bons$xaeroworldmapC49PutTopHeight(final ConsistentBitArray table) {
        return table == LazyHeights.SHARED ? this.bons$xaeroworldmapC49OwnTopHeights() : table;
    }

    @WrapOperation(method = "readCacheData", at = @At(value = "INVOKE", target = "Lxaero/map/misc/ConsistentBitArray;setData([J)V", ordinal = 1))
    private void bons$xaeroworldmapC49ReadHeights(
            final ConsistentBitArray table, final long[] data, final Operation<Void> original
    ) {
        // The ordinal 1 setData in readCacheData is treated as the heights load. A private table
        // just receives the data.
        if (table != LazyHeights.SHARED) {
            original.call(table, data);
            return;
        }
        synchronized (this) {
            // While still shared, a fresh table built from the data is installed instead of
            // calling setData on the shared one. Otherwise another thread has swapped in its own
            // table meanwhile, and the data goes there.
            if (this.heightValues == LazyHeights.SHARED) this.heightValues = LazyHeights.fresh(data);
            else original.call(this.heightValues, data);
        }
    }

    /**
     * setData ordinals 3 and 4 are both treated as top-height loads and follow the heights
     * pattern.
     */
    @WrapOperation(method = "readCacheData", at = {
            @At(value = "INVOKE", target = "Lxaero/map/misc/ConsistentBitArray;setData([J)V", ordinal = 3),
            @At(value = "INVOKE", target = "Lxaero/map/misc/ConsistentBitArray;setData([J)V", ordinal = 4)
    })
    private void bons$xaeroworldmapC49ReadTopHeights(
            final ConsistentBitArray table, final long[] data, final Operation<Void> original
    ) {
        if (table != LazyHeights.SHARED) {
            original.call(table, data);
            return;
        }
        synchronized (this) {
            if (this.topHeightValues == LazyHeights.SHARED) this.topHeightValues = LazyHeights.fresh(data);
            else original.call(this.topHeightValues, data);
        }
    }
}
