package bons.furious.mixin.supplementaries_lean;

import bons.furious.patch.supplementaries_lean.MapTintSlot;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Per-block storage for the map tint memo. {@link MapTintSlot}. */
@Mixin(value = Block.class, remap = false)
public abstract class BlockMapTintSlotMixin implements MapTintSlot {

  /** Memoized map tint; {@code null} until set. */
  @Unique
  private Object bons$mapTint;

  /** @see MapTintSlot */
  @Override
  public Object bons$mapTintMemo() {
    return bons$mapTint;
  }

  /** @see MapTintSlot */
  @Override
  public void bons$setMapTintMemo(Object memo) {
    // The memo is stored exactly as given, so storing null puts the slot back into its unset
    // state.
    bons$mapTint = memo;
  }
}
