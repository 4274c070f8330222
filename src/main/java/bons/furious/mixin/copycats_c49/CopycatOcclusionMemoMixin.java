/*
 * Redirects the Holder.is(ResourceLocation) check inside the copycats mod's customOcclusion
 * handler, which that mod mixes into BlockStateBase, to OcclusionMemo.is. Each block state gets
 * one remembered byte that the helper reads and may replace. TargetHandler aims this at the other
 * mixin's merged handler. require and expect of 0 let loading go ahead when that handler is
 * absent.
 */
package bons.furious.mixin.copycats_c49;

import bons.furious.patch.copycats_c49.OcclusionMemo;

import com.bawnorton.mixinsquared.TargetHandler;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = BlockBehaviour.BlockStateBase.class, priority = 1500, remap = false)
public abstract class CopycatOcclusionMemoMixin {

    /**
     * Starts at 0 and is only ever overwritten with non-zero values, so once set it never returns
     * to 0.
     */
    @Unique
    private byte bons$copycats_c49Base;

    @TargetHandler(
            mixin = "com.copycatsplus.copycats.mixin.foundation.copycat.BlockStateBaseMixin",
            name = "customOcclusion"
    )
    @Redirect(
            method = "@MixinSquared:Handler",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/core/Holder;is(Lnet/minecraft/resources/ResourceLocation;)Z"
            ),
            require = 0,
            expect = 0,
            allow = 1
    )
    private boolean bons$rememberedCopycatBase(Holder<?> holder, ResourceLocation key) {
        // Low bit is the answer; the remaining bits, when non-zero, are the value to remember.
        int r = OcclusionMemo.is(holder, key, bons$copycats_c49Base);
        // For example, r = 5 (binary 101) gives the answer true and remember 2; r = 1 gives true
        // and keeps the old byte.
        int remember = r >>> 1;
        if (remember != 0) {
            // The cast keeps the low 8 bits, so a remember of 300 is stored as 44.
            bons$copycats_c49Base = (byte) remember;
        }
        return (r & 1) != 0;
    }
}
