/*
 * Replaces the oven block entity's getFacing result with OvenFacing.facing, given the entity's
 * current block state and the original direction. The target class is named by string, so this
 * mixin needs no compile-time class from that mod.
 */
package bons.furious.mixin.cookingforblockheads_oven_c49;

import bons.furious.patch.cookingforblockheads_oven_c49.OvenFacing;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.blay09.mods.cookingforblockheads.block.entity.OvenBlockEntity", remap = false)
public abstract class OvenFacingMixin {

    /**
     * require 1 fails loading if no return point matches; allow 2 caps the matches at two.
     */
    @ModifyReturnValue(method = "getFacing()Lnet/minecraft/core/Direction;",
            at = @At("RETURN"), require = 1, allow = 2)
    private Direction bons$cookingforblockheadsOvenFacing(Direction original) {
        return OvenFacing.facing(((BlockEntity) (Object) this).getBlockState(), original);
    }
}
