/*
 * Cancels LithostitchedTemplates.shuffle at its head whenever TemplateShuffle.enabled is set. It
 * returns TemplateShuffle's ordering of the shadowed weighted entries, drawn with the caller's
 * RandomSource. With the flag off, the stock shuffle runs untouched.
 */
package bons.furious.mixin.lithostitched_c49;

import bons.furious.patch.lithostitched_c49.TemplateShuffle;

import dev.worldgen.lithostitched.worldgen.structure.LithostitchedTemplates;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replace the template shuffle with TemplateShuffle's when enabled.
 */
@Mixin(value = LithostitchedTemplates.class, remap = false)
public abstract class TemplatesShuffleMixin {

    /**
     * The instance's own weighted entries, handed to TemplateShuffle as they are.
     */
    @Shadow
    @Final
    protected List<LithostitchedTemplates.WeightedEntry> entries;

    /**
     * Return our shuffle of the weighted entries instead of the stock one.
     */
    @Inject(method = "shuffle(Lnet/minecraft/util/RandomSource;)Ljava/util/List;",
            at = @At("HEAD"), cancellable = true)
    private void bons$lsShuffle(RandomSource random,
            CallbackInfoReturnable<List<StructurePoolElement>> cir) {
        // The flag is checked on each call, not once at load, so switching it changes later
        // shuffles. While it is set the stock body never runs, so none of its draws from random
        // happen.
        if (TemplateShuffle.enabled) {
            cir.setReturnValue(TemplateShuffle.shuffle(entries, random));
        }
    }
}
