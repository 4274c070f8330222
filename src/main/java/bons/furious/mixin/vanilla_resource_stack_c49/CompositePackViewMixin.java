/*
 * Gives RsStackViews.CompositePack read access to the private list of packs that the composite
 * pack layers together.
 */
package bons.furious.mixin.vanilla_resource_stack_c49;

import bons.furious.patch.vanilla_resource_stack_c49.RsStackViews;

import java.util.List;

import net.minecraft.server.packs.CompositePackResources;
import net.minecraft.server.packs.PackResources;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * tier dispatch. Exposes the pack stack of a composite pack.
 */
@Mixin(value = CompositePackResources.class, remap = false)
public abstract class CompositePackViewMixin implements RsStackViews.CompositePack {

  @Shadow @Final private List<PackResources> packResourcesStack;

  @Override
  public List<PackResources> bons$rsStackC49Stack() {
    // Returns the field itself rather than a copy, so any change made through the result reaches
    // the composite pack.
    return this.packResourcesStack;
  }
}
