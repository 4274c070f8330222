package bons.furious.mixin.timm_c49;

import bons.furious.patch.timm_c49.TimmCreativePlaylist;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wraps the {@code BiomePlaylist.getCreativeMusic} call inside TIMM's {@code updateCreativeMusic}
 * handler on {@link Minecraft}, so the creative pick goes through {@link TimmCreativePlaylist}.
 * {@code require = 0, expect = 0} make a missing handler a no-op.
 */
@Mixin(value = Minecraft.class, priority = 1500, remap = false)
public abstract class TimmCreativeBiomeMixin {

  /** @see TimmCreativePlaylist#creativeMusic */
  @TargetHandler(mixin = "com.github.charlyb01.timm.mixin.MinecraftMixin", name = "updateCreativeMusic")
  @WrapOperation(
      method = "@MixinSquared:Handler",
      require = 0,
      expect = 0,
      allow = 1,
      at = @At(
          value = "INVOKE",
          target = "Lcom/github/charlyb01/timm/music/BiomePlaylist;getCreativeMusic(Lnet/minecraft/util/RandomSource;)Lnet/minecraft/sounds/Music;"))
  private Music bons$timmC49CreativeBiome(RandomSource random, Operation<Music> original) {
    // The cast holds because this mixin is merged into Minecraft. Priority 1500 applies it after
    // TIMM's mixin, so the handler exists. The original is passed on for the playlist to call.
    return TimmCreativePlaylist.creativeMusic((Minecraft) (Object) this, random, original);
  }
}
