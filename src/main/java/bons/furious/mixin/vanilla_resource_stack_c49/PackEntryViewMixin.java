/*
 * Gives RsStackViews.Entry read access to a fallback manager pack entry's private pack and to the
 * id filter attached to it.
 */
package bons.furious.mixin.vanilla_resource_stack_c49;

import bons.furious.patch.vanilla_resource_stack_c49.RsStackViews;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * tier dispatch. Exposes the pack and filter of a fallback manager's pack entry.
 */
@Mixin(targets = "net.minecraft.server.packs.resources.FallbackResourceManager$PackEntry", remap = false)
public abstract class PackEntryViewMixin implements RsStackViews.Entry {

  @Shadow @Final private PackResources resources;

  @Shadow @Final private Predicate<ResourceLocation> filter;

  @Override
  public PackResources bons$rsStackC49Pack() {
    return this.resources;
  }

  @Override
  public Object bons$rsStackC49Filter() {
    // The view types the filter as Object, so callers must cast it back to a ResourceLocation
    // predicate before testing ids with it.
    return this.filter;
  }
}
