/*
 * Gives RsStackViews.VanillaPack read access to the vanilla pack's private root directories and to
 * its lists of paths keyed by pack type.
 */
package bons.furious.mixin.vanilla_resource_stack_c49;

import bons.furious.patch.vanilla_resource_stack_c49.RsStackViews;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.VanillaPackResources;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * tier dispatch. Exposes the root paths and the per-pack-type paths of the vanilla pack.
 */
@Mixin(value = VanillaPackResources.class, remap = false)
public abstract class VanillaPackViewMixin implements RsStackViews.VanillaPack {

  @Shadow @Final private List<Path> rootPaths;

  @Shadow @Final private Map<PackType, List<Path>> pathsForType;

  @Override
  public List<Path> bons$rsStackC49Roots() {
    // Returns the shadowed list itself rather than a copy.
    return this.rootPaths;
  }

  @Override
  public Map<PackType, List<Path>> bons$rsStackC49TypePaths() {
    // Returns the map itself as well, so each PackType key leads to the same path list the vanilla
    // pack holds.
    return this.pathsForType;
  }
}
