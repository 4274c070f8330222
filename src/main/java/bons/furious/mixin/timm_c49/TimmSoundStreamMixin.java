package bons.furious.mixin.timm_c49;

import bons.furious.patch.timm_c49.TimmStreamMusic;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sets the {@code stream} flag of a newly built {@link Sound} when it was off and
 * {@link TimmStreamMusic} says the sound's location should stream.
 */
@Mixin(value = Sound.class, remap = false)
public abstract class TimmSoundStreamMixin {

  /** The sound's location. */
  @Shadow @Final private ResourceLocation location;

  /** The streaming flag. */
  @Shadow @Final @Mutable private boolean stream;

  /** @see TimmStreamMusic#shouldStream */
  @Inject(method = "<init>", at = @At("RETURN"))
  private void bons$timmC49StreamSongs(CallbackInfo ci) {
    // This only ever turns streaming on. It runs after the constructor has set both fields, and a
    // sound built already streaming is left alone.
    if (!stream && TimmStreamMusic.shouldStream(false, location)) stream = true;
  }
}
