/*
 * Routes each getSimilarColoredBlock call made while marking a map entry as colored through
 * MapTints.customColor, so the block whose color gets used is the one that helper returns rather
 * than the one the handler would look up.
 */
package bons.furious.mixin.supplementaries_lean;

import bons.furious.patch.supplementaries_lean.MapTints;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The {@code markColored} seam of {@code MapTintColorsHandler.ColorData}: its
 * {@code getSimilarColoredBlock} calls are routed through {@link MapTints}.
 */
@Mixin(targets = "net.mehvahdjukaar.supplementaries.common.misc.map_data.MapTintColorsHandler$ColorData", remap = false)
public abstract class ColorDataTintMemoMixin {

  /** @see MapTints#customColor(Block) */
  @Redirect(
      method = "markColored",
      at = @At(
          value = "INVOKE",
          target = "Lnet/mehvahdjukaar/supplementaries/common/misc/map_data/MapTintColorsHandler;getSimilarColoredBlock(Lnet/minecraft/world/level/block/Block;)Lnet/minecraft/world/level/block/Block;"))
  private Block bons$tintMemo(Block block) {
    // The target is static, so the handler takes only its Block argument. With no ordinal set,
    // every matching call inside markColored is replaced.
    return MapTints.customColor(block);
  }
}
