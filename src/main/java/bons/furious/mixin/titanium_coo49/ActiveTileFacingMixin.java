/*
 * Lets a Titanium tile report a facing computed by TitaniumFacing from its level and block
 * position, instead of running its own lookup. This applies only while the feature is enabled.
 */
package bons.furious.mixin.titanium_coo49;

import bons.furious.patch.titanium_coo49.TitaniumFacing;

import com.hrznstudio.titanium.block.tile.ActiveTile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A {@code HEAD}-cancel override: while enabled, {@code getFacingDirection()} returns {@link
 * TitaniumFacing#facing} for this tile's level and position.
 */
@Mixin(value = ActiveTile.class, remap = false)
public abstract class ActiveTileFacingMixin extends BlockEntity {

  /**
   * BlockEntity has no no-argument constructor, so extending it to reach level and worldPosition
   * requires one that calls super.
   */
  protected ActiveTileFacingMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
    // The raw cast drops the wildcard so the argument fits the superclass constructor's type.
    super((BlockEntityType) type, pos, state);
  }

  /**
   * Exactly one HEAD injection is required and allowed.
   */
  @Inject(
      method = "getFacingDirection()Lnet/minecraft/core/Direction;",
      at = @At("HEAD"),
      cancellable = true,
      require = 1,
      allow = 1)
  private void bons$titaniumFacingSingleRead(CallbackInfoReturnable<Direction> cir) {
    // When disabled, the original method body runs as before.
    if (TitaniumFacing.enabled) {
      // Setting the return value cancels the call, so TitaniumFacing's result is returned in place
      // of the tile's own.
      cir.setReturnValue(TitaniumFacing.facing(this.level, this.worldPosition));
    }
  }
}
