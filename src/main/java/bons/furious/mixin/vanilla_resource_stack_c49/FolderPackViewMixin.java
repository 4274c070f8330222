/*
 * Gives RsStackViews.FolderPack read access to the private root directory of a path-backed pack.
 */
package bons.furious.mixin.vanilla_resource_stack_c49;

import bons.furious.patch.vanilla_resource_stack_c49.RsStackViews;

import java.nio.file.Path;

import net.minecraft.server.packs.PathPackResources;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * tier dispatch. Exposes the root path of a file-backed pack.
 */
@Mixin(value = PathPackResources.class, remap = false)
public abstract class FolderPackViewMixin implements RsStackViews.FolderPack {

  @Shadow @Final private Path root;

  @Override
  public Path bons$rsStackC49Root() {
    // The shadowed field is final, so each call on one pack returns the same path.
    return this.root;
  }
}
